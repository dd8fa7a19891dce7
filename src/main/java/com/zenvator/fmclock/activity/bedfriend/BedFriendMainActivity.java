/*
 * Shows the account screen and its actions; the first time the window gains focus it asks
 * AccountRequestTask for the user's record, then fills in the FM id, the third-party binding
 * labels and the avatar. Every server call goes through AccountRequestTask with a numeric request
 * code kept in the static pendingRequest. onResult ignores any result whose first element differs
 * from that code, so only the latest request is handled. Avatar changes go from the picker dialog
 * to onActivityResult, then startCrop, saveCroppedAvatar and an upload request. Binding goes from
 * the Umeng OAuth callback to a bind request, and submit checks the form locally before sending
 * it.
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.update.AccountRequestTask;
import com.zenvator.fmclock.user.UserInfo;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.UsernameValidator;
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

/**
 * 用于小助理的MAIN界面
 */

@Deprecated
public class BedFriendMainActivity extends Activity implements View.OnClickListener, AccountRequestTask.ResultCallback {

	/**
	 * Guards the first-focus load, so the user record is requested once per instance rather than
	 * on every focus change.
	 */
	private boolean needsLoad = true;
	/**
	 * Static, so every instance of this activity shares it; issuing a new request overwrites it
	 * and makes onResult drop the answer to any earlier one.
	 */
	private static int pendingRequest = 0;//滞后请求

	private AccountRequestTask serverTask;

	private LeftNavigator navigator;//左侧导航栏
	
	private final int requestCode = 0;
	
	private ImageView backView,avatarView;
	private Button bindQqButton,bindSinaButton,skipButton,submitButton;
	private TextView fmidText;
	private EditText nicknameEdit,usernameEdit,passwordEdit;
	
	/**
	 * Null until the request-3 result arrives; the two bind click cases check for null before
	 * using it.
	 */
	private UserInfo userInfo;
	
	/**
	 * Shared Umeng service used for both the QQ and the Sina OAuth flows.
	 */
	private static final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * Directory for the cropped JPEGs written by saveCroppedAvatar; the path is resolved once,
	 * when the class loads.
	 */
	private static final String realAvatarDir = Environment.getExternalStorageDirectory()+"/fmclock/bf_user_avatar/real/";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bed_friend_main);

		// Creates the external avatar directory if needed; its absolute path is stored in
		// avatarPath.
		File avtDir = new File(Environment.getExternalStorageDirectory()
				+ "/fmclock/bf_user_avatar");
		if (!avtDir.exists()) {
			avtDir.mkdirs();
		}
		
		avatarPath = avtDir.getAbsolutePath();
		avatarView = (ImageView) findViewById(R.id.bf_user_avatar);
		avatarView.setOnClickListener(this);
		bindQqButton = (Button) findViewById(R.id.bf_user_bind_qq);
		bindSinaButton = (Button) findViewById(R.id.bf_user_bind_sina);
		
		bindQqButton.setOnClickListener(this);
		bindSinaButton.setOnClickListener(this);
		fmidText = (TextView) findViewById(R.id.bfm_show_fmid);
		skipButton = (Button) findViewById(R.id.bf_compelete_info_skip_btn);
		submitButton = (Button) findViewById(R.id.bf_compelete_info_submit_btn);
		skipButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		nicknameEdit = (EditText) findViewById(R.id.bf_compelete_info_nickname);
		usernameEdit = (EditText) findViewById(R.id.bf_compelete_info_username);
		passwordEdit = (EditText) findViewById(R.id.bf_compelete_info_pwd);

		backView = (ImageView) findViewById(R.id.bed_friend_main_back);
		backView.setOnClickListener(this);

		
		// The navigator wraps the main area; every toggleNav call in this class passes the same
		// value, 103.
		navigator = new LeftNavigator(this,
				(ViewGroup) findViewById(R.id.bed_friend_main_main_area),
				103);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The first focus change starts the load, and clearing the flag keeps later focus changes
		// from reloading.
		if (needsLoad) {
			needsLoad = false;
			serverTask = new AccountRequestTask(this, this);
			// Code 3 asks for the user record; execute receives the code and this activity, and
			// the reply returns through onResult.
			pendingRequest = 3;
			serverTask.execute(pendingRequest, this);
		}

	}
	
    @SuppressWarnings("unchecked")
	@Override
    public void onResult(Object[] result) {
    	// Drops replies to requests that have since been replaced; for example, if a bind (4) is
    	// pending when an upload reply (6) arrives, 4 != 6 and nothing happens.
    	if(pendingRequest == (Integer)result[0]) {
    		if((Integer)result[0] == 3) {
    			if(null!=result[1]) {
    				userInfo = (UserInfo) result[1];
					refreshView();															


					// The last path segment of a non-empty avatar value becomes the local file
					// name: "a/b/x.jpg" gives "x.jpg", and a value with no '/' is used whole,
					// because lastIndexOf returns -1 and substring(0) follows.
					if(!userInfo.avatar.trim().equals("")){
						//用户设置了头像
						File dir = getDir("bf_user_logo_avatar", Context.MODE_PRIVATE);
						File[] listFiles = dir.listFiles();
						boolean isExist=false;
						String avatarName = userInfo.avatar.substring(userInfo.avatar.lastIndexOf("/")+1);
						for (int i = 0; i < listFiles.length; i++) {
							if(listFiles[i].getName().equals(avatarName)){
								isExist = true;
								break;
							}
						}
						// On a cache hit the stored file is decoded and shown; on a miss, request
						// 7 downloads it and the request-7 branch below shows it.
						if(isExist){
							
							File avatarFile = new File(dir,userInfo.avatar.substring(userInfo.avatar.lastIndexOf("/")+1));
							if (avatarFile.exists()) {//如果文件中存在则用文件中的图片
								//如果有存好的，直接显示已经存好的
								Bitmap bitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
								Drawable d = new BitmapDrawable(getResources(),bitmap);
								avatarView.setImageDrawable(d);
							}
						}else {
							// Issuing request 7 replaces pendingRequest, so replies to any earlier
							// request are ignored from now on.
							serverTask = new AccountRequestTask(this, this);
							pendingRequest = 7;
							serverTask.execute(pendingRequest, this,userInfo.avatar);
						}
					}
									
    			}
    		}else if((Integer)result[0] == 6){//sd上的图片传到另一个图片目录,并上传到服务器
    			// result[1] is a Boolean success flag; if it is null or false, the avatar view
    			// keeps the image set by saveCroppedAvatar.
    			if(null!=result[1] && (Boolean)result[1]) {
    				//成功，上传
    				File dir = getDir("bf_user_logo_avatar", Context.MODE_PRIVATE) ;
    				if(!dir.exists()){
    					dir.mkdirs();
    				}
        			try {
        				SharedPreferences spf = getSharedPreferences(AccountRequestTask.userInfoFileName, 0);
        				// The avatar name is read from the AVATAR key of the
        				// AccountRequestTask.userInfoFileName preferences, so the cached copy gets
        				// the same last-segment name that the cache lookup above searches for.
        				userInfo.avatar = spf.getString("AVATAR", null);
    	    			File avatarFile = new File(dir,userInfo.avatar.substring(userInfo.avatar.lastIndexOf("/")+1));
    	    			avatarFile.createNewFile();
    					// Copies croppedFile, written by saveCroppedAvatar, into the private cache
    					// in 1024-byte chunks until read returns -1.
    					FileInputStream fis = new FileInputStream(croppedFile);
    					FileOutputStream fos = new FileOutputStream(avatarFile);
    	    			byte[] buffer = new byte[1024];      
    	    			int length = 0;
    	    			while ((length = fis.read(buffer,0,buffer.length)) > -1) {  
    	    			    fos.write(buffer, 0, length);  
    	    			}  
    	    			fos.flush();  
    	    			fos.close();
    	    			fis.close(); 
    	    			
						Bitmap bitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
						Drawable d = new BitmapDrawable(getResources(),bitmap);
						avatarView.setImageDrawable(d);
    				} catch (Exception e) {
						e.printStackTrace();
					}
    			}
    		}else if((Integer)result[0] == 7){//从服务器下载图片，重新显示
    			if(null!=result[1] && (Boolean)result[1]) {
    				File dir = getDir("bf_user_logo_avatar", Context.MODE_PRIVATE);
    				// Uses the same name derived from userInfo.avatar, so the image shows only if
    				// the download stored the file there; a missing file leaves the view
    				// unchanged.
    				File avatarFile = new File(dir,userInfo.avatar.substring(userInfo.avatar.lastIndexOf("/")+1));
        			if (avatarFile.exists()) {//如果文件中存在则用文件中的图片
						//如果有存好的，直接显示已经存好的
						Bitmap bitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
						Drawable d = new BitmapDrawable(getResources(),bitmap);
						avatarView.setImageDrawable(d);
        			}
    			}
    		}else if((Integer)result[0] == 4) {//绑定qq，sina
				// result[1] is a map holding status and, when status is not success, errmsg.
				Map<String, Object> o = (Map<String,Object>)result[1];
				if (((String)o.get("status")).equals("success")) {//绑定qq，sina成功
					// After success the platform ids are read back from preferences; a null id
					// leaves that flag unchanged, and each bound platform's button switches to the
					// bound label.
					SharedPreferences spf = getSharedPreferences(AccountRequestTask.userInfoFileName, 0);
					String qqID = spf.getString("PLATFORM_QQ", null);
					String weiboID = spf.getString("PLATFORM_SINA", null);
					if (qqID != null) {
						userInfo.isQQBounded=true;
						userInfo.qqId = qqID;
					}
					if (weiboID != null) {
						userInfo.isWeiboBounded=true;
						userInfo.weiboId = weiboID;
					}
					if (userInfo.isQQBounded) {
						bindQqButton.setText(R.string.fmid_third_party_have_bound);
					}
					if (userInfo.isWeiboBounded) {
						bindSinaButton.setText(R.string.fmid_third_party_have_bound);
					}
				}else {
					Toast.makeText(this, (CharSequence) o.get("errmsg"), Toast.LENGTH_SHORT).show();
				}
			}else if((Integer)result[0] == 5) {
				// On success the app moves on to BedFriendUserInfoActivity6 and this screen
				// finishes; otherwise the server's errmsg is shown in a toast.
				Object object = result[1];
				if (null!=object) {
					Map<String, Object> map = (Map<String, Object>) object;
					if (((String)map.get("status")).equals("success")) {
						startActivity(new Intent(this,BedFriendUserInfoActivity6.class));
						overridePendingTransition(R.anim.left_in, R.anim.right_out);
						finish();
					}else {
						Toast.makeText(this, (CharSequence) map.get("errmsg"), Toast.LENGTH_SHORT).show();
					}
				}
				
				
				
			}
    	}
    	
    	
    }
    
	/**
	 * Only ever sets the bound label, so an unbound platform's button keeps its layout text; the
	 * FM id line is the fmid_is string with the id appended.
	 */
	private void refreshView() {
		if (userInfo.isQQBounded) {
			bindQqButton.setText(R.string.fmid_third_party_have_bound);
		}
		if (userInfo.isWeiboBounded) {
			bindSinaButton.setText(R.string.fmid_third_party_have_bound);
		}
		fmidText.setText(getString(R.string.fmid_is)+userInfo.fmId);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only clears the field; no cancel is issued on the task here.
		serverTask = null;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bed_friend_main_back:
			navigator.toggleNav(new int[] { 103 });
			break;
		case R.id.bf_user_avatar:
			showAvatarPicker();
			break;
		case R.id.bf_user_bind_sina:
			// Binding starts only after the record has loaded and the platform is still unbound;
			// AuthListener then sends the bind request.
			if (userInfo != null && !userInfo.isWeiboBounded) {
				socialService.doOauthVerify(this, SHARE_MEDIA.SINA,
						new AuthListener());

			}
			break;
		case R.id.bf_user_bind_qq:
			if (userInfo != null && !userInfo.isQQBounded) {

				// Registers QQ as an app platform on the shared service before starting its OAuth
				// flow.
				socialService.getConfig().supportAppPlatform(this,
						SHARE_MEDIA.QQ,
						"http://share.radio.example/intro/share.html", false);
				socialService.doOauthVerify(this, SHARE_MEDIA.QQ,
						new AuthListener());							
				
			}
			break;
		// Skip opens the message center and finishes this activity, so pressing back does not
		// return here.
		case R.id.bf_compelete_info_skip_btn:
			startActivity(new Intent(this,BedFriendMsgCenterActivity.class));
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			finish();
			break;
		case R.id.bf_compelete_info_submit_btn:
			String username = null;
			String nickname = null;
			String pws = null;

			// The checks run in order and stop at the first failure, each with its own toast:
			// empty email, email format, empty password, length under 6, then the match check.
			username = usernameEdit.getText().toString();
			nickname = nicknameEdit.getText().toString();
			pws = passwordEdit.getText().toString();
			

			if (username == null || username.equals("")) {
				Toast.makeText(getApplicationContext(), R.string.error_mail_is_null,
						Toast.LENGTH_SHORT).show();
				break;
			}

			if (!UsernameValidator.isValidEmail(username)) {
				Toast.makeText(getApplicationContext(), R.string.error_mail_format,
						Toast.LENGTH_SHORT).show();
				break;
			}

			if (pws == null || pws.equals("")) {
				Toast.makeText(getApplicationContext(), R.string.error_password_is_null,
						Toast.LENGTH_SHORT).show();
				break;
			}

			// For example, a five-character password stops here, while a six-character one passes
			// on.
			if (pws.length() < 6) {
				Toast.makeText(getApplicationContext(),
						R.string.error_password_length_must_large_than_6, Toast.LENGTH_SHORT)
						.show();
				break;
			}

			if (!pws.equals(nickname)) {
				Toast.makeText(getApplicationContext(), R.string.error_password_not_match,
						Toast.LENGTH_SHORT).show();
				break;
			}

			// The request is sent only when AppConfig reports the network as available;
			// pendingRequest 5 routes the reply to the submit branch of onResult.
			if (AppConfig.networkAvailable) {
				pendingRequest = 5;
				new AccountRequestTask(this, this).execute(pendingRequest,
						this, username, pws,userInfo.fmId,userInfo.fmId);
			} else {
				Toast.makeText(getApplicationContext(), R.string.net_conn_fail,
						Toast.LENGTH_SHORT).show();
			}

			break;
		}

	}

	@Override
	public void onBackPressed() {

		// While the static isMenuOpen flag is false, back only toggles the navigator and never
		// starts the exit sequence.
		if (!LeftNavigator.isMenuOpen) {
			navigator.toggleNav(new int[] { 103 });
			return;
		}

		// 如果是第一次点回退键, 就提示
		if (!exitPending) {
			Toast.makeText(this.getApplicationContext(), R.string.exit_tips,
					Toast.LENGTH_SHORT).show();
			exitPending = true;
			// The first press sets exitPending and starts a thread running ExitRunnable on this
			// activity; a press made while exitPending is still true finishes the activity.
			Thread thread = new Thread(new ExitRunnable(this));
			thread.start();
		} else { // 如果再点一次, 就退出
			finish();
		}
	}
	boolean exitPending = false;

	private Handler handler = new MainHandler(this);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// The hardware menu key toggles the navigator, and the event is still passed on to the
		// default handling.
		case KeyEvent.KEYCODE_MENU:
			navigator.toggleNav(new int[] { 103 });
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	/**
	 * The negative button opens the album and the positive button opens the camera; each listener
	 * receives this activity.
	 */
	private void showAvatarPicker() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.set_bed_friend_user_avatar))
				.setNegativeButton(getString(R.string.open_ablum),
						new OpenAlbumListener(this))
				.setPositiveButton(getString(R.string.open_camera),
						new OpenCameraListener(this)).show();
	}
	String cameraImagePath;
	/**
	 * Set in onCreate to the external avatar directory.
	 */
	String avatarPath;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 reads a Uri from data. Code 2 reads the photo from cameraImagePath, which must be
		// set before the camera starts, and is cropped only when the camera returns RESULT_OK.
		// Code 3 is the crop result.
		switch (requestCode) {
		case 1:

			if (data != null) {
				startCrop(data.getData());
			}

			break;
		case 2:

			if (resultCode == RESULT_OK) {
				startCrop(Uri.fromFile(new File(cameraImagePath)));
			}

			break;

		case 3:
			if (data != null) {
				saveCroppedAvatar(data);
			}
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Asks the system crop activity for a square 150x150 bitmap returned in the result extras
	 * (return-data) rather than written to a file; the reply arrives as request code 3.
	 */
	public void startCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); 
		intent.putExtra("aspectY", 1); 
		intent.putExtra("outputX", 150); 
		intent.putExtra("outputY", 150); 
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	/**
	 * Hold the most recent crop; the request-6 branch of onResult copies croppedFile into the
	 * private cache.
	 */
	private Bundle cropExtras = null;
	private File croppedFile = null;

	private void saveCroppedAvatar(Intent data) {

		// The bitmap is read from the data extra, which matches return-data in startCrop; null
		// extras skip both saving and upload.
		cropExtras = data.getExtras();
		if (null != cropExtras) {

			Bitmap croppedBitmap = (Bitmap) cropExtras.getParcelable("data");
			FileOutputStream os = null;
			try {
				
				File realDir = new File(realAvatarDir);
				if (!realDir.exists()) {
					realDir.mkdirs();
				}
				
				// Naming each file by the current millisecond time gives every crop a new file
				// instead of overwriting the previous one.
				croppedFile = new File(realAvatarDir+"/"+System.currentTimeMillis()+".jpg");
				os = new FileOutputStream(croppedFile);
				croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			// The view shows the bitmap decoded back from the saved file, which is the same JPEG
			// that is then uploaded.
			try {
				FileInputStream fileInputStream = new FileInputStream(croppedFile);
				Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
				Drawable d = new BitmapDrawable(getResources(),bitmap);
				avatarView.setImageDrawable(d);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}


			// Request 6 sends the file path and fmId; the Boolean in the reply decides whether the
			// file is copied into the cache.
			pendingRequest = 6;
			serverTask = new AccountRequestTask(this, this);
			serverTask.execute(pendingRequest, this,croppedFile.getAbsolutePath(), userInfo.fmId);


		}
	}

	/**
	 * Umeng OAuth callback shared by QQ and Sina; only onComplete does anything.
	 */
	private class AuthListener implements SocializeListeners.UMAuthListener {

		@Override
		public void onComplete(Bundle value, SHARE_MEDIA platform) {

			// A missing or empty uid ends the flow silently, and no bind request is sent.
			String platformId = value.getString("uid");

			if (platformId != null && !TextUtils.isEmpty(platformId)) {

				int platformIdInServer;
				// Any platform other than SINA maps to the QQ server code; only these two
				// platforms start OAuth in this class.
				if (platform == SHARE_MEDIA.SINA) {
					platformIdInServer=AccountRequestTask.sinaPlatform;
				}else {
					platformIdInServer=AccountRequestTask.qqPlatform;
				}

				serverTask = new AccountRequestTask(BedFriendMainActivity.this,
						BedFriendMainActivity.this);
				// Request 4 carries fmId, the platform uid and the server platform code; onResult
				// updates the bind labels from the reply.
				pendingRequest = 4;
				serverTask.execute(pendingRequest, BedFriendMainActivity.this,
						userInfo.fmId, platformId, platformIdInServer);
							
										
			}
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}

		@Override
		public void onError(SocializeException arg0, SHARE_MEDIA arg1) {
		}

		

	}
}
