package com.zenvator.fmclock.activity.bedfriend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.update.AccountRequestTask;
import com.zenvator.fmclock.util.UserInfoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Shows the user's avatar and changes it: a photo from the album (request 1) or the camera
 * (request 2) is cropped (request 3), shown and uploaded with AccountRequestTask request 6.
 */
public class BedFriendV9UserInfoDetailActivity extends Activity implements View.OnClickListener, AccountRequestTask.ResultCallback {

	/**
	 * Folder of the camera photo and of the cropped avatars; photoPath is the camera photo.
	 */
	String photoDir;
	String photoPath;
	private ImageView avatarView;
	private File croppedFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bed_friend_v9_user_info_detail);

		File dir = new File(Environment.getExternalStorageDirectory() + "/fmclock/bf_user_avatar");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		photoDir = dir.getAbsolutePath();
		avatarView = (ImageView) findViewById(R.id.bed_friend_v9_userinfo_avatar);
		avatarView.setOnClickListener(this);
		findViewById(R.id.bed_friend_v9_userinfo_back).setOnClickListener(this);

		// AVATAR is the cached file's path, or null while it is not cached.
		String avatar = UserInfoUtil.loadUserInfo(this).get("AVATAR");
		if (avatar != null) {
			avatarView.setImageBitmap(BitmapFactory.decodeFile(avatar));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bed_friend_v9_userinfo_back:
			onBackPressed();
			break;
		case R.id.bed_friend_v9_userinfo_avatar:
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.set_bed_friend_user_avatar))
					.setNegativeButton(getString(R.string.open_ablum), new OpenAlbumListener(this))
					.setPositiveButton(getString(R.string.open_camera), new TakePhotoDialogListener(this)).show();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (data != null) {
				startCrop(data.getData());
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				startCrop(Uri.fromFile(new File(photoPath)));
			}
			break;
		case 3:
			if (data != null && data.getExtras() != null) {
				uploadAvatar((Bitmap) data.getExtras().getParcelable("data"));
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requests a 1:1 crop scaled to 150x150, returned as a Bitmap in the "data" extra, with
	 * request code 3.
	 */
	private void startCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Writes the crop as a JPEG to photoDir/<millis>.jpg, shows it and uploads it with request 6.
	 */
	private void uploadAvatar(Bitmap bitmap) {
		croppedFile = new File(photoDir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream os = new FileOutputStream(croppedFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		avatarView.setImageBitmap(bitmap);
		new AccountRequestTask(this, this).execute(6, this, croppedFile.getAbsolutePath(),
				UserInfoUtil.loadUserInfo(this).get("USERID"));
	}

	/**
	 * On success the upload stored the new avatar url as AVATAR and emptied the avatar cache, so
	 * the cropped file is copied there under the url's last path segment.
	 */
	@Override
	public void onResult(Object[] result) {
		if (result[1] == null || !(Boolean) result[1]) {
			Toast.makeText(this, R.string.opt_with_server_err, Toast.LENGTH_SHORT).show();
			return;
		}
		String avatar = getSharedPreferences(AccountRequestTask.userInfoFileName, 0).getString("AVATAR", null);
		if (avatar == null) {
			return;
		}
		File avatarFile = new File(getDir("bf_user_logo_avatar", Context.MODE_PRIVATE),
				avatar.substring(avatar.lastIndexOf("/") + 1));
		try {
			FileInputStream fis = new FileInputStream(croppedFile);
			FileOutputStream fos = new FileOutputStream(avatarFile);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = fis.read(buffer, 0, buffer.length)) > -1) {
				fos.write(buffer, 0, length);
			}
			fos.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
