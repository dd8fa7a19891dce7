/*
 * Dialog button handler that closes the dialog and, if external storage is mounted, starts the
 * camera with temp.jpg in avatarDir as its output file. It keeps that path in photoPath and uses
 * request code 2. Without mounted storage it shows a toast.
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

//重拍
class BedFriendUserInfoCameraListener implements
		android.content.DialogInterface.OnClickListener {
	BedFriendUserInfoActivity a;

	BedFriendUserInfoCameraListener(BedFriendUserInfoActivity a) {
		this.a = a;
	}

	@Override
	public void onClick(DialogInterface i, int which) {
		i.dismiss();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 是否有SDcard
			File photo = new File(a.avatarDir + "/temp.jpg");
			// 指定调用相机拍照后的照片存储路径
			a.photoPath = photo.getAbsolutePath();
			Intent startCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			startCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(photo));
			// photoPath is set beforehand because the result intent of a capture with EXTRA_OUTPUT
			// need not carry the file.
			a.startActivityForResult(startCameraIntent, 2);// 用户点击了从相机获取
			a.overridePendingTransition(R.anim.left_in, R.anim.right_out);
		} else {
			Toast.makeText(a, R.string.please_insert_a_sdcard,
					Toast.LENGTH_SHORT).show();
		}
	}
}
