/*
 * Runs the account screen. onCreate wires every row to onClick and fills the rows through
 * updateViews, which also sets userInfo and emailUnset; onClick reads those two fields to pick an
 * edit screen or to skip a platform that is already bound. An avatar change goes from the dialog
 * through onActivityResult to startCrop and then uploadAvatar, which saves the crop to croppedFile
 * before it starts the upload. onResult later copies that same file, so croppedFile must stay set
 * until request 6 answers. A bind goes from a row click through BindAuthListener to an
 * AccountRequestTask, whose reply also arrives in onResult.
 */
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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.common_data_process.share.ShareHelper;
import com.zenvator.fmclock.update.AccountRequestTask;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * The user's account page. It changes the avatar: a photo from the album (request 1) or the camera
 * (request 2) is cropped (request 3), shown and uploaded with AccountRequestTask request 6. The
 * nickname, password and e-mail rows open BedFriendUserInfoEditActivity (requests 10, 20, 30; result
 * 1 means changed), and the Weibo, QQ and WeChat rows bind that platform (AccountRequestTask request
 * 4) after its authorization.
 */
public class BedFriendV9UserInfoDetailActivity extends Activity implements View.OnClickListener, AccountRequestTask.ResultCallback {

	/**
	 * Folder of the camera photo and of the cropped avatars; photoPath is the camera photo.
	 */
	String photoDir;
	String photoPath;
	private ImageView avatarView;
	/**
	 * Set by uploadAvatar just before request 6 starts, and read again by onResult to fill the
	 * avatar cache.
	 */
	private File croppedFile;
	/**
	 * One social-login service shared by every instance; it runs the authorization for all three
	 * bind rows.
	 */
	static final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.login");
	/**
	 * Replaced on each updateViews call. onClick and BindAuthListener read the binding keys and
	 * USERID from it, so it is non-null only after onCreate has called updateViews.
	 */
	private Map<String, String> userInfo;
	private Button nickButton, pwdButton, emailButton, weiboButton, qqButton, wechatButton;
	/**
	 * True while no e-mail is set: the password and e-mail rows then open the e-mail-and-password
	 * screen.
	 */
	private boolean emailUnset = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bed_friend_v9_user_info_detail);
		// Case 2 of onActivityResult needs photoPath, even when the activity was recreated while
		// the camera was open.
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photoPath");
		}

		// Makes the folder and any missing parents on first use; photoDir is set to its path
		// either way.
		File dir = new File(Environment.getExternalStorageDirectory() + "/fmclock/bf_user_avatar");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		photoDir = dir.getAbsolutePath();
		avatarView = (ImageView) findViewById(R.id.bed_friend_v9_userinfo_avatar);
		avatarView.setOnClickListener(this);
		findViewById(R.id.bed_friend_v9_userinfo_back).setOnClickListener(this);
		findViewById(R.id.bed_friend_user_info_main_v9_avatar_btn).setOnClickListener(this);
		nickButton = (Button) findViewById(R.id.bed_friend_user_info_main_v9_nike);
		pwdButton = (Button) findViewById(R.id.bed_friend_user_info_main_v9_pwd);
		emailButton = (Button) findViewById(R.id.bed_friend_user_info_main_v9_email);
		weiboButton = (Button) findViewById(R.id.bed_friend_user_info_main_v9_weibo);
		qqButton = (Button) findViewById(R.id.bed_friend_user_info_main_v9_qq);
		wechatButton = (Button) findViewById(R.id.bed_friend_user_info_main_v9_wx);
		nickButton.setOnClickListener(this);
		pwdButton.setOnClickListener(this);
		emailButton.setOnClickListener(this);
		weiboButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		wechatButton.setOnClickListener(this);
		// Must run after the buttons are found, because it writes to all of them, and before any
		// click, because onClick reads userInfo and emailUnset.
		updateViews();

		// AVATAR is the cached file's path, or null while it is not cached.
		String avatar = UserInfoUtil.loadUserInfo(this).get("AVATAR");
		if (avatar != null) {
			avatarView.setImageBitmap(BitmapFactory.decodeFile(avatar));
		}
	}

	@Override
	public void onClick(View v) {
		// Each row that opens the edit screen uses its own request code, so onActivityResult can
		// refresh the rows when it gets result 1.
		switch (v.getId()) {
		case R.id.bed_friend_v9_userinfo_back:
			onBackPressed();
			break;
		case R.id.bed_friend_v9_userinfo_avatar:
		case R.id.bed_friend_user_info_main_v9_avatar_btn:
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.set_bed_friend_user_avatar))
					.setNegativeButton(getString(R.string.open_ablum), new OpenAlbumListener(this))
					.setPositiveButton(getString(R.string.open_camera), new TakePhotoDialogListener(this)).show();
			break;
		case R.id.bed_friend_user_info_main_v9_nike:
			startActivityForResult(new Intent("com.fmclock.bedfriend.UserInfoEdit.EDIT_NICK_ACTION"), 10);
			// Called right after startActivityForResult, so the slide replaces the default opening
			// animation.
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.bed_friend_user_info_main_v9_pwd:
			// 邮箱未绑定时，设置密码须同时绑定邮箱
			if (emailUnset) {
				startActivityForResult(new Intent("com.fmclock.bedfriend.UserInfoEdit.EDIT_PWD_EMAIL"), 30);
			} else {
				startActivityForResult(new Intent("com.fmclock.bedfriend.UserInfoEdit.EDIT_PWD_ACTION"), 20);
			}
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.bed_friend_user_info_main_v9_email:
			// 已绑定的邮箱不可修改
			if (emailUnset) {
				startActivityForResult(new Intent("com.fmclock.bedfriend.UserInfoEdit.EDIT_PWD_EMAIL"), 30);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
			break;
		case R.id.bed_friend_user_info_main_v9_weibo:
			// A bound platform has a non-null PLATFORM_ key, so clicking its row does nothing. An
			// unbound row starts authorization, and BindAuthListener receives the result.
			if (userInfo.get("PLATFORM_SINA") == null) {
				socialService.doOauthVerify(this, SHARE_MEDIA.SINA, new BindAuthListener());
			}
			break;
		case R.id.bed_friend_user_info_main_v9_qq:
			if (userInfo.get("PLATFORM_QQ") == null) {
				// Registers the QQ sign-on handler with the service before authorizing; it is
				// added again on each click of an unbound row.
				new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").addToSocialSDK();
				socialService.doOauthVerify(this, SHARE_MEDIA.QQ, new BindAuthListener());
			}
			break;
		case R.id.bed_friend_user_info_main_v9_wx:
			// Checked before the bound test, so with no WeChat client the row only shows the
			// toast, even when it is already bound.
			if (!ShareHelper.isWeixinAvailable(this)) {
				//未安装微信客户端
				Toast.makeText(this, R.string.not_wechat_conn_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			if (userInfo.get("PLATFORM_WEIXIN") == null) {
				new UMWXHandler(this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET").addToSocialSDK();
				socialService.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new BindAuthListener());
			}
			break;
		}
	}

	/**
	 * Reloads the stored user info and shows the nickname, whether a password and an e-mail are set
	 * and which platforms are bound.
	 */
	void updateViews() {
		// Reloads the map instead of reusing the old one, so after an edit screen or a bind reply
		// the rows show what was just stored.
		userInfo = UserInfoUtil.loadUserInfo(this);
		// With no nickname stored, the button keeps its previous text.
		if (userInfo.get("NICKNAME") != null) {
			nickButton.setText(userInfo.get("NICKNAME"));
		}
		// Only the presence of SETPWD is tested; any value means a password is set.
		if (userInfo.get("SETPWD") != null) {
			pwdButton.setText(R.string.click_here_to_modify);
		} else {
			pwdButton.setText(R.string.click_2_set_email_n_pwd);
		}
		// The e-mail row shows USERNAME, and its absence drives both the row texts and the click
		// behaviour in onClick.
		emailUnset = userInfo.get("USERNAME") == null;
		if (emailUnset) {
			emailButton.setText(R.string.click_2_set_email_n_pwd);
		} else {
			emailButton.setText(userInfo.get("USERNAME"));
		}
		// Each row shows "bound" whenever its key exists, whatever the value.
		weiboButton.setText(userInfo.get("PLATFORM_SINA") != null ? R.string.fmid_third_party_have_bound : R.string.fmid_third_party_not_bound);
		qqButton.setText(userInfo.get("PLATFORM_QQ") != null ? R.string.fmid_third_party_have_bound : R.string.fmid_third_party_not_bound);
		wechatButton.setText(userInfo.get("PLATFORM_WEIXIN") != null ? R.string.fmid_third_party_have_bound : R.string.fmid_third_party_not_bound);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved even when null; onCreate reads it back only from a non-null bundle.
		outState.putString("photoPath", photoPath);
	}

	@Override
	public void onBackPressed() {
		// finish comes first so that the following overridePendingTransition replaces the closing
		// animation.
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// An album pick is recognised by its data Uri; a cancel that carries no data leaves
			// the avatar unchanged.
			if (data != null) {
				startCrop(data.getData());
			}
			break;
		case 2:
			// The camera result is judged by RESULT_OK, and the photo is read from photoPath, not
			// from data.
			if (resultCode == RESULT_OK) {
				startCrop(Uri.fromFile(new File(photoPath)));
			}
			break;
		case 3:
			// The crop comes back as a Bitmap in the "data" extra because startCrop asked for
			// return-data.
			if (data != null && data.getExtras() != null) {
				uploadAvatar((Bitmap) data.getExtras().getParcelable("data"));
			}
			break;
		case 10:
		case 20:
		case 30:
			// 1 is the edit screen's code for a change; any other result, such as a cancel (0),
			// leaves the rows as they are.
			if (resultCode == 1) {
				updateViews();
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
		// The millisecond timestamp gives each crop its own file, so crops made in different
		// milliseconds never overwrite each other.
		croppedFile = new File(photoDir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream os = new FileOutputStream(croppedFile);
			// Quality 100 is the highest JPEG setting; the upload sends the saved file, not the
			// bitmap.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			// If writing fails, the avatar view is not changed and no upload is started.
			return;
		}
		// The new avatar is shown before the server answers, so the screen changes even if the
		// upload later fails.
		avatarView.setImageBitmap(bitmap);
		// Request 6 takes the context, the file path and the stored USERID; the reply comes back
		// through onResult.
		new AccountRequestTask(this, this).execute(6, this, croppedFile.getAbsolutePath(),
				UserInfoUtil.loadUserInfo(this).get("USERID"));
	}

	/**
	 * Request 4 (bind) shows the new binding or the server's errmsg. Request 6 (upload): on success
	 * the upload stored the new avatar url as AVATAR and emptied the avatar cache, so the cropped
	 * file is copied there under the url's last path segment.
	 */
	@Override
	public void onResult(Object[] result) {
		// result[0] is the request code. Only 4 is singled out, so every other code is handled as
		// the upload reply.
		if ((Integer) result[0] == 4) {
			Map<String, String> reply = (Map<String, String>) result[1];
			if ("success".equals(reply.get("status"))) {
				updateViews();
			} else {
				Toast.makeText(this, reply.get("errmsg"), Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// For the upload, result[1] is a Boolean; null and false both count as a server error.
		if (result[1] == null || !(Boolean) result[1]) {
			Toast.makeText(this, R.string.opt_with_server_err, Toast.LENGTH_SHORT).show();
			return;
		}
		String avatar = getSharedPreferences(AccountRequestTask.userInfoFileName, 0).getString("AVATAR", null);
		// With no stored url, the copy is skipped and the avatar stays uncached.
		if (avatar == null) {
			return;
		}
		// The cache file is named after the url's last segment. For .../img/42.jpg the copy is
		// 42.jpg in the app's private bf_user_logo_avatar folder. A url without '/' keeps its
		// whole text, because lastIndexOf gives -1 and substring then starts at 0.
		File avatarFile = new File(getDir("bf_user_logo_avatar", Context.MODE_PRIVATE),
				avatar.substring(avatar.lastIndexOf("/") + 1));
		try {
			FileInputStream fis = new FileInputStream(croppedFile);
			FileOutputStream fos = new FileOutputStream(avatarFile);
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 only at the end of the file, so every chunk of up to 1024 bytes is
			// copied. A 2500-byte file, for example, is written as 1024, 1024 and 452 bytes.
			while ((length = fis.read(buffer, 0, buffer.length)) > -1) {
				fos.write(buffer, 0, length);
			}
			fos.close();
			fis.close();
		} catch (Exception e) {
			// A failed copy is only logged; by this point the upload has already succeeded.
			e.printStackTrace();
		}
	}

	/**
	 * 授权成功后，将平台uid绑定到当前FM号
	 */
	private class BindAuthListener implements SocializeListeners.UMAuthListener {
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		/**
		 * Errors and cancels are ignored: the row stays "not bound" and no message is shown.
		 */
		@Override
		public void onError(SocializeException e, SHARE_MEDIA platform) {
		}

		@Override
		public void onComplete(Bundle value, SHARE_MEDIA platform) {
			// A missing bundle, or a missing or empty uid, means no bind request is sent.
			String uid = value == null ? null : value.getString("uid");
			if (!TextUtils.isEmpty(uid)) {
				// Only SINA and QQ are tested. Any other platform maps to weixinPlatform, and
				// onClick starts this listener only for SINA, QQ and WEIXIN.
				int type = platform == SHARE_MEDIA.SINA ? AccountRequestTask.sinaPlatform
						: (platform == SHARE_MEDIA.QQ ? AccountRequestTask.qqPlatform : AccountRequestTask.weixinPlatform);
				// Request 4 carries USERID, uid and type; onResult refreshes the rows on success
				// or shows errmsg.
				new AccountRequestTask(BedFriendV9UserInfoDetailActivity.this, BedFriendV9UserInfoDetailActivity.this)
						.execute(4, BedFriendV9UserInfoDetailActivity.this, userInfo.get("USERID"), uid, type);
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	}
}
