/*
 * Handles a dialog choice to take a photo: it launches the camera app with request code 2 and an
 * output file named temp.jpg in the activity's avatarPath. The absolute path is stored in
 * cameraImagePath before launch so the activity can find the picture later. If external storage is
 * not mounted, only a toast is shown.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.zenvator.fmclock.R;

import java.io.File;

/**
 * 開啟相機監聽
 * 
 */
class OpenCameraListener implements DialogInterface.OnClickListener {

    final BedFriendMainActivity activity;

    OpenCameraListener(final BedFriendMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The dialog is closed first on both branches.
        dialog.dismiss();
        // 判斷SDCARD掛載狀態
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 用來存儲照片的臨時文件
            final File cameraAvatarFile = new File(activity.avatarPath + "/temp.jpg");
            // Every capture uses this same file name.
            activity.cameraImagePath = cameraAvatarFile.getAbsolutePath();
            final Intent avatatCameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            // 使用圖片的uri作為存放路徑
            avatatCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(cameraAvatarFile));
            // Request code 2 is how the activity's result callback tells this camera result apart
            // from its other requests.
            activity.startActivityForResult(avatatCameraIntent, 2);
            activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else {
            Toast.makeText(activity, R.string.please_insert_a_sdcard, Toast.LENGTH_SHORT)
                    .show();
        }
    }

}
