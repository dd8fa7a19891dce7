/*
 * When the dialog option is chosen, the dialog is dismissed. If external storage is mounted, the
 * camera is launched to write temp.jpg under the activity's photoDir with request code 2;
 * otherwise a toast asks for an SD card.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.zenvator.fmclock.R;

import java.io.File;

class TakePhotoDialogListener implements DialogInterface.OnClickListener {
	final BedFriendV9UserInfoDetailActivity activity;

	 TakePhotoDialogListener(BedFriendV9UserInfoDetailActivity v9activity) {
		this.activity = v9activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(activity.photoDir + "/temp.jpg");
			// The absolute path is kept in photoPath, and the same file is passed to the camera as
			// the output extra, so both refer to one image.
			activity.photoPath = file.getAbsolutePath();
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra("output", Uri.fromFile(file));
			activity.startActivityForResult(intent, 2);
			activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
		} else {
			Toast.makeText(activity, R.string.please_insert_a_sdcard, Toast.LENGTH_SHORT).show();
		}
	}
}
