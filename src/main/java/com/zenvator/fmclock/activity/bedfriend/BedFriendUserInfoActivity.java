/*
 * Shows the signed-in account's profile screen inside a slide-out navigation layout. It fills the
 * avatar, nickname, ID, password, email and bound-platform labels from the stored user-info map,
 * and routes each tap to an edit screen, third-party authorization, logout or account switch. Edit
 * screens are started for results 10, 20 and 30, and a result code of 1 reloads the map. Avatar
 * changes go through gallery or camera (request 1 or 2), then the system crop action (3), save the
 * cropped bitmap as a JPEG and send it to AccountRequestTask as request type 6, while platform
 * binding goes out as type 4. Both replies return through onResult, which either copies the
 * uploaded avatar into app-private storage or refreshes the labels.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.activity.LeftNavigator.NavListener;
import com.zenvator.fmclock.activity.MainActivity;
import com.zenvator.fmclock.service.AccountService;
import com.zenvator.fmclock.update.AccountRequestTask;
import com.zenvator.fmclock.update.AccountRequestTask.ResultCallback;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.zenvator.fmclock.widget.LoadingDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Map;

public class BedFriendUserInfoActivity extends Activity implements View.OnClickListener, NavListener, ResultCallback {

	/**
	 * Static, so one social-service instance is shared by every instance of this activity; SINA
	 * and QQ authorization both go through it.
	 */
	private static final UMSocialService shareService = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/**
	 * Navigation wrapper built around the main content area; 101 is passed both at construction
	 * and to every toggleNav call here.
	 */
	LeftNavigator mainArea;
	private ImageView backView;
	ImageView avatarView;
	private Button nickButton;
	private Button pwdButton;
	private Button emailButton;
	private Button weiboButton;
	private Button qqButton;
	private TextView fmidView;
	private Button logoutButton;
	private Button anotherAccountButton;
	private LoadingDialog loadingDialog;
	/**
	 * True when the stored USERNAME is null or empty. Set by refreshUserInfo and used to send
	 * password and email taps to the combined set-email-and-password screen instead of the plain
	 * password editor.
	 */
	private boolean noEmail = false;
	/**
	 * Target folder for cropped avatar JPEGs on external storage; each save adds a new file named
	 * by the current time in milliseconds.
	 */
	private static final String avatarDirPath = Environment
			.getExternalStorageDirectory()
			+ "/fmclock/bf_user_avatar/real/";
	/**
	 * Set in onCreate, after the parent avatar folder has been created if it was missing.
	 */
	String avatarDir;
	/**
	 * Path of the camera photo; kept across recreation through onSaveInstanceState so that request
	 * 2 can still find the file after the camera returns.
	 */
	String photoPath;
	Map<String, String> userInfo;
	/**
	 * Only read and cleared in onCurrentTapped; while it is set, the next tap on the current
	 * navigation item reloads the avatar from storage.
	 */
	boolean refreshOnResumePending = false;
	private Handler handler = new Handler();
	/**
	 * The first back press with the menu open sets this and starts ExitAppRunnable; a second press
	 * while it is still set finishes the activity.
	 */
	boolean exitPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bed_friend_user_info);
		// photoPath is restored before anything else so that a camera result delivered after
		// recreation still resolves the file.
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photoPath");
		}
		backView = (ImageView) findViewById(R.id.user_info_back);
		backView.setOnClickListener(this);
		mainArea = new LeftNavigator(this,
				(ViewGroup) findViewById(R.id.user_info_main_area), 101);
		mainArea.setListener(this);
		avatarView = (ImageView) findViewById(R.id.user_info_avatar);
		emailButton = (Button) findViewById(R.id.user_info_email);
		fmidView = (TextView) findViewById(R.id.user_info_fmid);
		nickButton = (Button) findViewById(R.id.user_info_nick);
		pwdButton = (Button) findViewById(R.id.user_info_pwd);
		qqButton = (Button) findViewById(R.id.user_info_qq);
		weiboButton = (Button) findViewById(R.id.user_info_weibo);
		anotherAccountButton = (Button) findViewById(R.id.user_info_login_use_another_accout);
		avatarView.setOnClickListener(this);
		emailButton.setOnClickListener(this);
		fmidView.setOnClickListener(this);
		nickButton.setOnClickListener(this);
		pwdButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		weiboButton.setOnClickListener(this);
		anotherAccountButton.setOnClickListener(this);
		logoutButton = (Button) findViewById(R.id.user_info_logout_btn);
		logoutButton.setOnClickListener(this);
		// Labels are filled before the avatar folder is made; refreshUserInfo does not read
		// avatarDir.
		refreshUserInfo();
		File avatarFileDir = new File(Environment
				.getExternalStorageDirectory() + "/fmclock/bf_user_avatar");
		if (!avatarFileDir.exists())
			avatarFileDir.mkdirs();
		avatarDir = avatarFileDir.getAbsolutePath();
	}

	private void refreshUserInfo() {
		// Each refresh replaces the cached map, so later checks in onClick see the values stored
		// at this point.
		userInfo = UserInfoUtil.loadUserInfo(this);
		boolean needUpdateAvatar = true;
		if (userInfo.get("AVATAR") != null) {
			avatarView.setImageBitmap(BitmapFactory.decodeFile(userInfo
					.get("AVATAR")));
			needUpdateAvatar = false;
		}
		avatarView.invalidate();
		// When the map has no AVATAR path, a BedFriendUserInfoAvatarLoader is posted on the
		// main-thread handler 3000 ms later; each refresh without an avatar posts another one.
		if (needUpdateAvatar) {
			handler.postDelayed(new BedFriendUserInfoAvatarLoader(this), 3000);
		}
		if (userInfo.get("NICKNAME") != null) {
			nickButton.setText(userInfo.get("NICKNAME"));
		}
		if (userInfo.get("USERID") != null) {
			fmidView.setText(userInfo.get("USERID"));
		}
		// A SETPWD of exactly "Y" means a password exists, so the button offers modification; a
		// missing or any other value shows the set-email-and-password prompt.
		if (userInfo.get("SETPWD") != null
				&& userInfo.get("SETPWD").equals("Y")) {
			pwdButton.setText(getString(R.string.click_here_to_modify));
		} else {
			pwdButton.setText(getString(R.string.click_2_set_email_n_pwd));
		}
		// A non-empty USERNAME is shown as the email and the row's arrow is removed, matching
		// onClick, which ignores email taps once one is set. An empty string is treated like a
		// missing one.
		if (userInfo.get("USERNAME") != null && !userInfo.get("USERNAME").equals("")) {
			emailButton.setText(userInfo.get("USERNAME"));
			Drawable drawable = this.getResources().getDrawable(R.drawable.arrow_r_gray);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			emailButton.setCompoundDrawables(null, null, null, null);
			noEmail = false;
		} else {
			noEmail = true;
			emailButton.setText(getString(R.string.click_2_set_email_n_pwd));
			Drawable drawable = this.getResources().getDrawable(R.drawable.arrow_r_gray);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			emailButton.setCompoundDrawables(null, null, drawable, null);
		}
		// The presence of the key alone marks a platform as bound; its value is not checked.
		if (userInfo.get("PLATFORM_SINA") != null) {
			weiboButton.setText(getText(R.string.fmid_third_party_have_bound));
		} else {
			weiboButton
					.setText(getText(R.string.fmid_third_party_not_bound));
		}
		if (userInfo.get("PLATFORM_QQ") != null) {
			qqButton.setText(getText(R.string.fmid_third_party_have_bound));
		} else {
			qqButton.setText(getText(R.string.fmid_third_party_not_bound));
		}
		// With no bound platform, no username and no SETPWD, the logout button is drawn gray.
		// onClick uses the same four-part test to refuse logout, so the two conditions must stay
		// in step.
		if ((userInfo.get("PLATFORM_QQ") == null && userInfo
				.get("PLATFORM_SINA") == null)
				&& userInfo.get("USERNAME") == null
				&& userInfo.get("SETPWD") == null) {
			logoutButton.setBackgroundColor(getResources().getColor(
					R.color.title_button_color_gray2));
		} else {
			logoutButton.setBackgroundResource(R.drawable.input_play_list_name_button_selector2);
		}
	}

	@Override
	public void onBackPressed() {
		// With the menu closed, back toggles the navigation instead of leaving; the two-press exit
		// applies only with the menu open.
		if (!LeftNavigator.isMenuOpen) {
			mainArea.toggleNav(101);
		} else {
			if (!exitPending) {
				Toast.makeText(getApplicationContext(),
						R.string.exit_tips, Toast.LENGTH_SHORT).show();
				exitPending = true;
				new Thread(new ExitAppRunnable(this)).start();
			} else {
				this.finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every branch except user_info_back checks LeftNavigator.isMenuOpen first, so taps on the
		// content are ignored while the menu is open; fmidView has a listener but no case.
		final int id = v.getId();
		Intent intent;
		switch (id) {
		case R.id.user_info_back:
			mainArea.toggleNav(101);
			break;
		case R.id.user_info_avatar:
			if (!LeftNavigator.isMenuOpen) {
				showAvatarChoiceDialog();
			}
			break;
		case R.id.user_info_nick:
			if (!LeftNavigator.isMenuOpen) {
				intent = new Intent();
				intent.setAction("com.fmclock.bedfriend.UserInfoEdit.EDIT_NICK_ACTION");
				// Request codes 10, 20 and 30 are handled together in onActivityResult, which
				// reloads the profile only when the editor returns result code 1.
				this.startActivityForResult(intent, 10);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
			break;
		case R.id.user_info_pwd:
			if (!LeftNavigator.isMenuOpen) {
				// Without a stored email, a password change goes through the same combined screen
				// as the email row (request 30).
				if (noEmail) {
					intent = new Intent();
					intent.setAction("com.fmclock.bedfriend.UserInfoEdit.EDIT_PWD_EMAIL");
					this.startActivityForResult(intent, 30);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				} else {
					intent = new Intent();
					intent.setAction("com.fmclock.bedfriend.UserInfoEdit.EDIT_PWD_ACTION");
					this.startActivityForResult(intent, 20);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			}
			break;
		case R.id.user_info_email:
			if (!LeftNavigator.isMenuOpen && noEmail) {
				intent = new Intent();
				intent.setAction("com.fmclock.bedfriend.UserInfoEdit.EDIT_PWD_EMAIL");
				this.startActivityForResult(intent, 30);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
			break;
		case R.id.user_info_weibo:
			if (!LeftNavigator.isMenuOpen
					&& userInfo.get("PLATFORM_SINA") == null) {
				this.loadingDialog = new LoadingDialog(this,
						getString(R.string.loading_wait_please));
				this.loadingDialog.show();
				shareService.doOauthVerify(this, SHARE_MEDIA.SINA,
						new ShareAuthListener());
			}
			break;
		case R.id.user_info_qq:
			if (!LeftNavigator.isMenuOpen
					&& userInfo.get("PLATFORM_QQ") == null) {
				try {
					loadingDialog = new LoadingDialog(this,
							getString(R.string.loading_wait_please));
					loadingDialog.show();
					// QQ is registered with the share service before authorizing; an exception
					// from either call is caught and printed.
					shareService.getConfig().supportAppPlatform(this, SHARE_MEDIA.QQ,
							"http://radio.example/intro/share.html", false);
					shareService.doOauthVerify(this, SHARE_MEDIA.QQ,
							new ShareAuthListener());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.user_info_logout_btn:
			if (!LeftNavigator.isMenuOpen) {
				if ((userInfo.get("PLATFORM_QQ") == null && userInfo
						.get("PLATFORM_SINA") == null)
						&& userInfo.get("USERNAME") == null
						&& userInfo.get("SETPWD") == null) {
					Toast.makeText(this,
							R.string.logout_condition,
							Toast.LENGTH_LONG).show();
				} else {
					// Logout needs the app-wide network flag; confirm is handled by
					// BedFriendUserInfoRefreshListener and cancel by
					// BedFriendUserInfoCancelListener.
					if (AppConfig.networkAvailable) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(getString(R.string.system_alert_title));
						builder.setMessage(getString(R.string.sure_to_logout));
						builder.setPositiveButton(
								getString(R.string.btn_confirm),
								new BedFriendUserInfoRefreshListener(this));
						builder.setNegativeButton(
								getString(R.string.btn_cancel),
								new BedFriendUserInfoCancelListener(this));
						builder.show();
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.net_conn_fail, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
			break;
		case R.id.user_info_login_use_another_accout:
			if (!LeftNavigator.isMenuOpen) {
				// Switching accounts opens the traditional login screen with the switcher extra
				// set and finishes this screen, so back from login does not return here.
				intent = new Intent(this, BedFriendLoginTraditionActivity.class);
				intent.putExtra(
						BedFriendLoginTraditionActivity.useAccountSwitcherExtra,
						true);
				this.startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
				this.finish();
			}
			break;
		}
	}

	/**
	 * The album and camera choices are handled by two separate listener classes, each given this
	 * activity.
	 */
	private void showAvatarChoiceDialog() {
		new android.app.AlertDialog.Builder(this)
				.setTitle(getString(R.string.set_bed_friend_user_avatar))
				.setNegativeButton(getString(R.string.open_ablum),
						new BedFriendUserInfoAlbumListener(this))
				.setPositiveButton(getString(R.string.open_camera),
						new BedFriendUserInfoCameraListener(this)).show();
	}

	/**
	 * Authorization callback shared by both platforms; the platform passed to onComplete picks the
	 * account type sent to the server.
	 */
	private class ShareAuthListener implements SocializeListeners.UMAuthListener {

		@Override
		public void onCancel(SHARE_MEDIA media) {
			loadingDialog.dismiss();
		}

		@Override
		public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
			loadingDialog.dismiss();
			String uid = bundle.getString("uid");
			// A missing or empty uid ends the flow silently once the dialog is closed.
			if (uid == null || TextUtils.isEmpty(uid)) {
				return;
			}
			// Any platform other than SINA maps to qqType, and onClick only starts SINA and QQ.
			// The server reply comes back through onResult with results[0] == 4.
			int platformID = platform == SHARE_MEDIA.SINA ? AccountRequestTask.sinaType
					: AccountRequestTask.qqType;
			// request type 4: bind a third-party account
			new AccountRequestTask(BedFriendUserInfoActivity.this,
					BedFriendUserInfoActivity.this).execute(
					4,
					BedFriendUserInfoActivity.this,
					userInfo.get("USERID"), uid, platformID);
		}

		@Override
		public void onError(SocializeException e, SHARE_MEDIA media) {
		}

		@Override
		public void onStart(SHARE_MEDIA media) {
		}
	}

	/**
	 * Raw AsyncTask that passes the first parameter to AccountService.unbindUnion off the main
	 * thread and hands the returned text to onLogoutFinished on the main thread.
	 */
	class LogoutTask extends AsyncTask {

		private Context context;
		private AlertDialog progressDialog;

		@Override
		protected Object doInBackground(Object... params) {
			return requestServer((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onLogoutFinished((String) result);
		}

		/**
		 * The progress dialog is built up front with a fixed status message and shown in
		 * onPreExecute.
		 */
		public LogoutTask(Context ctx) {
			this.context = ctx;
			View loadingView = LayoutInflater.from(ctx).inflate(
					R.layout.loading_view, null);
			TextView msgView = (TextView) loadingView
					.findViewById(R.id.loadview_textview);
			msgView.setText("正在提交到服务器...");
			progressDialog = new AlertDialog.Builder(ctx).setView(loadingView).create();
		}

		/**
		 * Runs on the background thread; params[0] must exist, or this throws.
		 */
		protected String requestServer(String... params) {
			AccountService service = new AccountService(context);
			String result = service.unbindUnion(params[0]);
			return result;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		/**
		 * Runs on the main thread. A non-empty server message is toasted, but local sign-out goes
		 * ahead whatever the result.
		 */
		protected void onLogoutFinished(String result) {
			progressDialog.dismiss();
			if (result != null && !result.equals("")) {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			}
			// Account identity is cleared from the in-memory config and from two preference files,
			// and the files in the private avatar folder are then deleted, so the previous profile
			// is not reloaded.
			AppConfig.userName = "";
			AppConfig.fmNumber = "";
			SharedPreferences preferences = context.getSharedPreferences(
					AppConfig.configFileName, MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove("USERNAME");
			editor.remove("USERID");
			editor.commit();
			editor = context.getSharedPreferences(
					AccountRequestTask.userInfoFileName, Context.MODE_PRIVATE)
					.edit();
			editor.remove("AVATAR");
			editor.remove("USERID");
			editor.remove("USERNAME");
			editor.remove("NICKNAME");
			editor.remove("PLATFORM_QQ");
			editor.remove("PLATFORM_SINA");
			editor.remove("SETPWD");
			editor.commit();
			File avatarFileDir = BedFriendUserInfoActivity.this.getDir(
					"bf_user_logo_avatar", 0);
			File[] files = avatarFileDir.listFiles();
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
			// Custom play content is reset to off and the next login is marked as a first login
			// before returning to MainActivity with fromLaunch set.
			editor = context.getSharedPreferences("custom_play_content",
					Context.MODE_PRIVATE).edit();
			editor.putBoolean("custom_play_content", false);
			editor.commit();
			
			editor = getSharedPreferences("first_login_bf_system", MODE_PRIVATE).edit();
			editor.putBoolean("first_login_bf_system", true);
			editor.commit();
			
			Intent intent = new Intent(BedFriendUserInfoActivity.this,
					MainActivity.class);
			intent.putExtra("fromLaunch", true);
			// Setting the package keeps the intent inside this app.
			intent.setPackage("com.zenvator.fmclock");
			BedFriendUserInfoActivity.this.startActivity(intent);
			BedFriendUserInfoActivity.this.finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with the restore at the top of onCreate.
		outState.putString("photoPath", photoPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests 1 to 3 form the avatar chain: the gallery returns a URI in data, the camera
		// writes to photoPath and reports only RESULT_OK, and the crop step returns the bitmap in
		// its extras.
		switch (requestCode) {
		case 1:
			// 调用图库返回数据开始对头像进行裁剪
			if (data != null) {
				Uri uri = data.getData();
				cropImage(uri);
			}
			break;
		case 2:
			// 调用相机拍摄后开始对头像进行裁剪
			if (resultCode != RESULT_OK) {
				break;
			}
			File temp = new File(photoPath);
			Uri uri = Uri.fromFile(temp);
			cropImage(uri);
			break;
		case 3:
			// 裁剪完毕
			if (data != null) {
				saveCroppedAvatar(data);
			}
			break;
		case 10:
		case 20:
		case 30:
			if (resultCode == 1) {
				refreshUserInfo();
			}
			break;
		}
		// super is called for every request code, after the local handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requests a 1:1 crop scaled to 150 by 150 pixels, with the bitmap returned inline through
	 * "return-data" rather than written to a file; the result arrives as request 3.
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的视图中能够对影像进行剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX, outputY 是剪裁后图片的宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	/**
	 * avatarFile is read again by onResult to copy the uploaded JPEG, so it must still point to
	 * the last saved file when the type 6 reply arrives.
	 */
	private Bundle extras = null;
	private File avatarFile = null;

	private void saveCroppedAvatar(Intent data) {
		// 获取插入的数据
		extras = data.getExtras();
		if (extras != null) {// 这里将图片文件放在文件sd卡
			// The bitmap comes from the inline "data" extra of the crop result.
			Bitmap photo = extras.getParcelable("data");
			FileOutputStream avatarOut = null;
			try {
				File sdcardDir = new File(avatarDirPath);
				if (!sdcardDir.exists()) {
					sdcardDir.mkdirs();
				}

				avatarFile = new File(avatarDirPath + "/"
						+ System.currentTimeMillis() + ".jpg");
				avatarOut = new FileOutputStream(avatarFile);
				// 100 is the highest JPEG quality setting; if the file cannot be opened, the
				// method returns before the preview and upload.
				photo.compress(Bitmap.CompressFormat.JPEG, 100,
						avatarOut);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			} finally {
				CommonUtils.closeQuietly(avatarOut);
			}
			// The saved file is decoded again for the preview, so the image shown is the one being
			// uploaded.
			FileInputStream avatarIn = null;
			try {
				avatarIn = new FileInputStream(avatarFile);
				BitmapDrawable avatarDrawable = new BitmapDrawable(
						getResources(),
						BitmapFactory.decodeStream(avatarIn));
				avatarView.setImageDrawable(avatarDrawable);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				CommonUtils.closeQuietly(avatarIn);
			}
			// request type 6: upload the new avatar
			new AccountRequestTask(this, this).execute(
					6,
					BedFriendUserInfoActivity.this, avatarFile.getAbsolutePath(),
					UserInfoUtil.loadUserInfo(this).get("USERID"));
		}
	}

	@Override
	public void onResult(Object[] results) {
		// results[0] carries the request type: 6 for the avatar upload, 4 for platform binding;
		// other types are ignored.
		if ((Integer) results[0] == 6) {
			// For type 6, results[1] is a Boolean: null shows the failure toast, false does
			// nothing, and true copies the local JPEG.
			if (results[1] != null) {
				if ((Boolean) results[1]) {
					File userLogoFileDir = getDir("bf_user_logo_avatar", 0);
					if (!userLogoFileDir.exists()) {
						userLogoFileDir.mkdirs();
					}
					try {
						SharedPreferences preferences = getSharedPreferences(
								AccountRequestTask.userInfoFileName,
								Context.MODE_PRIVATE);
						// The stored AVATAR value is treated as a path, and only the part after
						// the last slash becomes the local file name; for example "a/b/x.jpg"
						// gives "x.jpg".
						String severAvatarPathStr = preferences.getString(
								"AVATAR", null);
						severAvatarPathStr = severAvatarPathStr
								.substring(severAvatarPathStr.lastIndexOf("/") + 1);
						File file = new File(userLogoFileDir,
								severAvatarPathStr);
						file.createNewFile();
						FileInputStream fileInputStream = new FileInputStream(
								avatarFile);
						FileOutputStream fileOutputStream = new FileOutputStream(
								file);
						// The copy runs in 1024-byte chunks until read returns -1; any exception
						// during the copy or decode is only printed.
						byte buffer[] = new byte[1024];
						int tempLength = -1;
						while ((tempLength = fileInputStream.read(buffer, 0,
								buffer.length)) > -1) {
							fileOutputStream.write(buffer, 0, tempLength);
						}
						fileOutputStream.flush();
						fileOutputStream.close();
						fileInputStream.close();
						Bitmap avatarBitmap = BitmapFactory.decodeFile(file
								.getAbsolutePath());
						BitmapDrawable avatarDrawable = new BitmapDrawable(
								getResources(), avatarBitmap);
						avatarView.setImageDrawable(avatarDrawable);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(this, getString(R.string.update_user_avatar_failed),
						Toast.LENGTH_SHORT).show();
			}
		} else if ((Integer) results[0] == 4) {
			@SuppressWarnings("unchecked")
			Map<String, String> resultMap = (Map<String, String>) results[1];
			boolean result = false;
			if (resultMap.get("status") != null) {
				result = resultMap.get("status").equals("success");
			}
			if (result) {
				// refreshUserInfo reloads the map itself and updates the platform button labels
				// from it.
				UserInfoUtil util = new UserInfoUtil();
				util.loadUserInfo(this);
				refreshUserInfo();
			} else {
				Toast.makeText(this, resultMap.get("errmsg"),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles navigation and is still passed on to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			mainArea.toggleNav(101);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCurrentTapped() {
		if (refreshOnResumePending) {
			refreshOnResumePending = false;
			userInfo = UserInfoUtil.loadUserInfo(this);
			if (userInfo.get("AVATAR") != null && !LeftNavigator.isMenuOpen) {
				avatarView.setImageBitmap(BitmapFactory.decodeFile(userInfo
						.get("AVATAR")));
				avatarView.invalidate();
				mainArea.setNavHidden(true);
			}
		}
	}
}
