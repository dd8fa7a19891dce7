/*
 * Dialog button handler that starts at most one audio download per press. It walks the activity's
 * items in order and queues the first one whose audio URL has no downloaded file yet, with
 * download type PLAY.
 */
package com.zenvator.fmclock.activity;

import android.content.DialogInterface;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.download.SimpleDownloader;

import java.io.File;

class DownloadClickListener implements DialogInterface.OnClickListener {
    final ListenUrTravelActivity activity;

    DownloadClickListener(ListenUrTravelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean alreadyDownloadAll = true;
        for (int i = 0; i < activity.items.size(); i++) {
            File file = SimpleDownloader.getDownloadedFile(activity,
                    activity.items.get(i).audioUrl);
            if (file == null) {
                DebugLog.log(null, "下载 " + activity.items.get(i).audioUrl,
                        getClass());
                SimpleDownloader.getInstance().download(activity,
                        activity.items.get(i).audioUrl, "audio/*", true,
                        activity, true, false, SimpleDownloader.DownloadType.PLAY);
                alreadyDownloadAll = false;
                // The break means one press queues one download: if items 2 and 3 both lack files,
                // only item 2 is queued.
                break;
            }
        }
        // Still true when every item already has a file or the list is empty; in that case the
        // handler only logs.
        if (alreadyDownloadAll) {
            DebugLog.log(null, "没有遍历到需要下载的文件", getClass());
        }
    }
}
