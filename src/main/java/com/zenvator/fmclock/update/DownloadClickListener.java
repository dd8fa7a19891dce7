/*
 * Handles the update button on API 9 and later by queuing the APK with the system DownloadManager,
 * saved as fmclock_update/fmclock.apk in public external storage. Any exception while building or
 * queuing the request falls back to UpdateTask.startDownload.
 */
package com.zenvator.fmclock.update;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.util.AppConfig;

class DownloadClickListener implements DialogInterface.OnClickListener {
    final UpdateTask owner;

    DownloadClickListener(UpdateTask owner) {
        this.owner = owner;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        try {
            Toast.makeText(this.owner.context, "开始下载", 0).show();
            // The ts query parameter carries the current time, so each request URL is distinct.
            String target = String.valueOf(AppConfig.apkUrl) + AppConfig.apkFileName + "?ts=" + System.currentTimeMillis();
            Uri uri = Uri.parse(target);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // 3 combines the mobile and Wi-Fi network flags; roaming is excluded on the next line.
            request.setAllowedNetworkTypes(3);
            request.setAllowedOverRoaming(false);
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(target));
            request.setMimeType(mimeString);
            // setNotificationVisibility exists from API 11, and 0 keeps the notification visible
            // while running. Older versions use the running-notification switch instead.
            if (Build.VERSION.SDK_INT >= 11) {
                request.setNotificationVisibility(0);
            } else {
                request.setShowRunningNotification(true);
            }
            request.setVisibleInDownloadsUi(true);
            request.setDestinationInExternalPublicDir("fmclock_update", "fmclock.apk");
            request.setTitle(this.owner.context.getResources().getString(R.string.down_loading_new_version));
            // enqueue returns the download's id, which is kept on the shared application object
            // rather than on this task.
            long id = this.owner.downloadManager.enqueue(request);
            this.owner.app.lastRefreshTime = id;
        } catch (Exception e) {
            // Fall back to downloading the APK directly
            this.owner.startDownload();
        }
    }
}
