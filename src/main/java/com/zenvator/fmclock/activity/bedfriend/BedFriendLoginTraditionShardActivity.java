/*
 * Runs a login screen that offers account and password login, a one-tap direct login, and
 * third-party OAuth login through the Umeng social SDK. Button clicks start an AccountRequestTask:
 * code 8 is the account login and code 1 is the direct login. Both come back through onResult,
 * which routes the user by the result. OAuth goes through AuthListener and DataListener, which
 * post messages to a handler, and onActivityResult forwards SSO callbacks to the SDK. The integer
 * "flag" extra, 99 when absent, decides where a successful login or a back press leads: the main
 * screen, the caller via setResult, the user info screen or the notifications screen.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.MainActivity;
import com.zenvator.fmclock.activity.bedfriend.fragments.BedFriendUserPushMessageFragment;
import com.zenvator.fmclock.activity.fragment.CustomPlayContentSubFragment;
import com.zenvator.fmclock.common_data_process.alarm_share.NoticeMessageProcessor;
import com.zenvator.fmclock.common_data_process.alarm_share.PushNoticeProcessor;
import com.zenvator.fmclock.common_data_process.alarm_share.ShareDataProcessor;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.common_data_process.share.ShareHelper;
import com.zenvator.fmclock.service.CommonHttpService;
import com.zenvator.fmclock.service.DeciveBindStatuService;
import com.zenvator.fmclock.update.AccountRequestTask;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.zenvator.fmclock.util.cache.UserAvatarLocator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;
import java.util.Set;

/**
 * Serves as the click listener for every button and as the AccountRequestTask callback, so both
 * task-based login kinds arrive in onResult with their request code in result[0].
 */
public class BedFriendLoginTraditionShardActivity extends Activity implements View.OnClickListener, AccountRequestTask.ResultCallback {

	private EditText nameEdit, pwdEdit;// 输入框
	private Button submitButton;// 提交按钮

	private TextView backText;
	/**
	 * All three icons are made unclickable while an OAuth flow is running and are re-enabled when
	 * it ends.
	 */
	private ImageView wechatIcon,qqIcon,weiboIcon;
	/**
	 * A new task is created for each submit or direct-login click, and the field holds the latest
	 * one.
	 */
	AccountRequestTask loginTask;
	
	/**
	 * Static and shared by the whole class. The QQ, WEIXIN and SINA handlers are registered on it
	 * in onClick, and onActivityResult looks up SSO handlers on its config by request code.
	 */
	static final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.login");
	private TextView noCallText;
	/**
	 * Read from the intent only when flag is 0. It becomes the body of the notice stored after a
	 * successful login in that mode.
	 */
	String pendingMessage;
	/**
	 * Routing mode. The value 99 (no extra) falls through to the final else branches of onResult
	 * and exitPage.
	 */
	int flag=99;
	private TextView forgetPwdText;
	boolean pendingLogin = false;
	
	public static String loginUseAccountSwitcherKey = "LOGIN_USE_ACCOUNT_SWITCHER";//Intent中表示切换账号登录的boolean extra的键
	private boolean accountSwitcherEnabled = false;//true表示使用切换账号功能
	private boolean userClicked=false;//用户是否点击了某登录按钮
	/**
	 * Lets onWindowFocusChanged read the account-switcher extra only on the first focus gain, not
	 * on every later one.
	 */
	private boolean firstFocus = true;
	
	/**
	 * Request code checked in onActivityResult. Any other code is treated as a third-party SSO
	 * callback.
	 */
	public static int loginRequestCode = 225;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bed_friend_login_tradition_shard);
		// Flag 0 is the only mode that also reads the "message" extra.
		flag=getIntent().getIntExtra("flag", 99);
		if (flag==0){
			pendingMessage = getIntent().getStringExtra("message");
		}
		// May be null, in which case notifyInviter does nothing.
		inviter = getIntent().getStringExtra("inviter");
		
		nameEdit = (EditText) findViewById(R.id.bf_tradition_login_name);
		pwdEdit = (EditText) findViewById(R.id.bf_tradition_login_pwd);
		submitButton = (Button) findViewById(R.id.bf_tradition_login_submit);
		submitButton.setOnClickListener(this);
		noCallText = (TextView)findViewById(R.id.switch_third_party_no_call);
		noCallText.setOnClickListener(this);
		backText = (TextView)findViewById(R.id.login_tradition_back);
		backText.setOnClickListener(this);
		wechatIcon = (ImageView)findViewById(R.id.switch_third_party_login_wechat);
		qqIcon = (ImageView)findViewById(R.id.switch_third_party_login_qq);
		weiboIcon = (ImageView)findViewById(R.id.switch_third_party_login_weibo);
		wechatIcon.setOnClickListener(this);
		qqIcon.setOnClickListener(this);
		weiboIcon.setOnClickListener(this);
		forgetPwdText = (TextView)findViewById(R.id.switch_third_party_forget_pwd);
		// The layout's forget-password view is the switch_third_party_forget_pwd id, which onClick
		// handles by opening the forget-password screen.
		forgetPwdText.setOnClickListener(this);
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics library can track this screen's
		// sessions.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(firstFocus){
			firstFocus = false;
			// accountSwitcherEnabled stays false until this first focus, and onResult and exitPage
			// read it after that.
			accountSwitcherEnabled = getIntent().getBooleanExtra(loginUseAccountSwitcherKey, false);
			//切换账号登录时隐藏“直接登录”按钮
			if(accountSwitcherEnabled==true){
				// Looks the view up again in case the field is still null, so the hide below
				// doesn't fail.
				if(noCallText==null){
					noCallText = (TextView)findViewById(R.id.switch_third_party_no_call);
				}
				// The view is hidden, made unclickable and disabled, so the direct login cannot
				// start in switcher mode.
				noCallText.setVisibility(View.INVISIBLE);
				noCallText.setClickable(false);
				noCallText.setEnabled(false);
			}
		}
	}
	
	@Override
	public void onResult(Object[] result) {
		NoticeMessageProcessor messageProcessor = null;
		ShareDataProcessor shareDataProcessor = null;
		PushNoticeProcessor pushNoticeProcessor = null;
		// Fetched on every call. Each success branch below stops push with false and then starts
		// it again for this context.
		pushNoticeProcessor = (PushNoticeProcessor) ProviderFactory.getProvider(ProviderFactory.TYPE_SMALL);
		// Code 8 matches execute(8, this, name, pwd) in onClick. On this path result[1] is a
		// string map holding "status" and possibly "errmsg".
		if((Integer)result[0]==8){
			//tradition login result
			Map<String, String> responseContent;
			if(result[1] != null){
				responseContent = (Map<String, String>) result[1];
				Intent intent = new Intent();
				// Only a status of exactly "success" counts as a login. A missing or different
				// status goes to the error toast branch.
				if(responseContent.get("status") != null&&responseContent.get("status").equals("success")){
					//登录成功
					
					Intent loadIntent = new Intent(this, CommonHttpService.class);
					// Starts CommonHttpService with extraKey set to 1 right after login.
					loadIntent.putExtra(CommonHttpService.extraKey, 1);
					this.startService(loadIntent);
					
					//用户头像缓存
					String avaterPath = UserAvatarLocator.findAvatarPath(this);
					// An empty avatar path starts a background thread with the stored AVATAR URL.
					// That URL is null if the key was never written.
					if(avaterPath.equals("")){
						SharedPreferences shared = getSharedPreferences(AccountRequestTask.userInfoFileName, MODE_PRIVATE);
						String url = shared.getString("AVATAR", null);
						Thread uploadAvatarThread = new Thread(new ShardAvatarDownloadRunnable(this, url));
						uploadAvatarThread.start();
					}
					
					//使用切换账号功能时
					if(accountSwitcherEnabled==true){
						pushNoticeProcessor.stopPush(this,false);
						pushNoticeProcessor.startPush(this);
						
						BedFriendUserInfoActivity6.sShowAvatar = true;
						startActivity(new Intent(this, BedFriendUserInfoActivity6.class));
						finish();
						overridePendingTransition(R.anim.right_in, R.anim.left_out);
						return;
					}
					
					//加载播放内容
					CustomPlayContentSubFragment.LoadMenuTask customPlayC_local = new CustomPlayContentSubFragment().new LoadMenuTask(this, null);
					customPlayC_local.execute();
					
					//通知邀请人
					notifyInviter();
										
					//启动服务
					Intent it = new Intent (this,DeciveBindStatuService.class);
					this.startService(it);
					
					// Example: with flag 1 and a click made, finishWithResult returns RESULT_OK to
					// the caller. Without a click, the finish below still closes the screen, but
					// no result is set.
					if(flag==1){
						pushNoticeProcessor.stopPush(this,false);
						pushNoticeProcessor.startPush(this);
						
						if(userClicked == true){
							finishWithResult();
						}
					}else if (flag==0){
						Map<String, String> loadedUserInfo = UserInfoUtil.loadUserInfo(this);
						pushNoticeProcessor.stopPush(this,false);
						pushNoticeProcessor.startPush(this);

						shareDataProcessor = (ShareDataProcessor) ProviderFactory.getProvider("type_1");
						String noticeJson = shareDataProcessor.buildMessageJson(loadedUserInfo.get("USERID"),"1",null,null,pendingMessage);
						messageProcessor = (NoticeMessageProcessor) ProviderFactory.getProvider("type_0");
						messageProcessor.storeNotice(this,noticeJson);

						BedFriendUserInfoActivity6.sShowAvatar = false;
						intent = new Intent(this,BedFriendV9NotificationsActivity.class);
						startActivity(intent);
					}else if (flag ==2){
						UserInfoUtil.loadUserInfo(this);
						
						pushNoticeProcessor.stopPush(this,false);
						pushNoticeProcessor.startPush(this);
						BedFriendUserInfoActivity6.sShowAvatar = true;
						intent = new Intent(this,BedFriendUserInfoActivity6.class);
						startActivity(intent);
						
					}else{
						UserInfoUtil.loadUserInfo(this);
						
						pushNoticeProcessor.stopPush(this,false);
						pushNoticeProcessor.startPush(this);
						
						BedFriendUserInfoActivity6.sShowAvatar = true;
						intent = new Intent(this,BedFriendUserInfoActivity6.class);
						startActivity(intent);
					}
					
					// Reached by every successful branch except switcher mode, which has already
					// finished and returned.
					finish();
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}else {
					// Shows the server's errmsg when it is non-empty. Otherwise the generic
					// network-failure text is shown.
					if(responseContent.get("errmsg") != null&&responseContent.get("errmsg").length() != 0){
						Toast.makeText(this, responseContent.get("errmsg"), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(this, "当前网络状态不好，登录失败!", Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				// A null payload means no response map came back and is treated as a network
				// failure.
				Toast.makeText(this, "当前网络状态不好，登录失败!", Toast.LENGTH_SHORT).show();
			}

		}else if((Integer)result[0]==1){
			//“直接登录”的结果，非0表示登录成功
			if(result[1]==null||(Integer)result[1]==0){
				// A null or 0 result leaves the screen open with no message.
				return;
			}
			
			//加载播放内容
			CustomPlayContentSubFragment.LoadMenuTask customPlayC_local_a = new CustomPlayContentSubFragment().new LoadMenuTask(this, null);
			customPlayC_local_a.execute();
			
			//通知邀请人
			notifyInviter();
			
			//标记已登录过
			SharedPreferences first_login_bf = getSharedPreferences("first_login_bf_system", MODE_PRIVATE); 
			boolean firstLogin = first_login_bf.getBoolean("first_login_bf_system", true);
			// Records that a login has happened by writing false under "first_login_bf_system".
			first_login_bf.edit().putBoolean("first_login_bf_system", false).commit();

			SharedPreferences userInfo = getSharedPreferences(AccountRequestTask.userInfoFileName,MODE_PRIVATE);
			String name = userInfo.getString("USERNAME","");
			
			//启动服务
			Intent it = new Intent (this,DeciveBindStatuService.class);
			this.startService(it);
			
			Map<String, String> loadedUserInfo = UserInfoUtil.loadUserInfo(this);
			Intent intent;
			
			// Routing needs a loaded USERID. Without one, no screen is opened, but the finish at
			// the end still closes this one.
			if (loadedUserInfo.get("USERID")!=null){
				if(flag==1){
					pushNoticeProcessor.stopPush(this,false);
					pushNoticeProcessor.startPush(this);
					
					// Flag 1 fills the name field with the USERID and closes with a result only
					// after a user click.
					nameEdit.setText(loadedUserInfo.get("USERID"));
					
					if(userClicked == true){
						finishWithResult();
					}
				}else if(flag==0){
					pushNoticeProcessor.stopPush(this,false);
					pushNoticeProcessor.startPush(this);
					
					shareDataProcessor = (ShareDataProcessor) ProviderFactory.getProvider("type_1");
					String noticeJson = shareDataProcessor.buildMessageJson(loadedUserInfo.get("USERID"),"1",null,null,pendingMessage);
					messageProcessor = (NoticeMessageProcessor) ProviderFactory.getProvider("type_0");
					messageProcessor.storeNotice(this,noticeJson);
					
					BedFriendUserInfoActivity6.sShowAvatar = false;
					intent = new Intent(this,BedFriendV9NotificationsActivity.class);
					startActivity(intent);
					
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}else if (flag ==2){
					loadedUserInfo = UserInfoUtil.loadUserInfo(this);
					
					pushNoticeProcessor.stopPush(this,false);
					pushNoticeProcessor.startPush(this);
					
					BedFriendUserInfoActivity6.sShowAvatar = true;
					intent = new Intent(this,BedFriendUserInfoActivity6.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}else if (flag==3){
					pushNoticeProcessor.stopPush(this,false);
					pushNoticeProcessor.startPush(this);
					
					BedFriendUserInfoActivity6.sShowAvatar = true;
					intent = new Intent(this,BedFriendUserInfoActivity6.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}else {
					pushNoticeProcessor.stopPush(this,false);
					pushNoticeProcessor.startPush(this);
					
					BedFriendUserInfoActivity6.sShowAvatar = true;
					intent = new Intent(this,BedFriendUserInfoActivity6.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}				
			}
			// Closes the screen after any successful direct login, whether or not USERID was
			// present.
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_tradition_back:
			exitPage(false);
			break;
		case R.id.bf_tradition_login_submit:
			userClicked = true;
			if(NetworkType.getNetworkType(this) == NetworkType.NETWORK_NONE){
				Toast.makeText(this, R.string.net_conn_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			String useName = nameEdit.getText().toString();
			String pwd = pwdEdit.getText().toString();
			// Example: a name "a" with password "12345" (length 5) gets the length toast, while
			// "123456" passes and starts the task.
			if(useName==null||useName.equals("")){
				Toast.makeText(getApplicationContext(), R.string.error_username_is_null, Toast.LENGTH_SHORT).show();
			}else if (pwd.length()<6){
				Toast.makeText(getApplicationContext(), R.string.error_password_length_must_large_than_6, Toast.LENGTH_SHORT).show();
			}else {
				// The result comes back in onResult under code 8.
				loginTask = new AccountRequestTask(this, this);
				loginTask.execute(
						8,
						this,
						nameEdit.getText().toString(),
						pwdEdit.getText().toString());
			}
			break;
		case R.id.bf_login_forget_pwd:
			Intent intent = new Intent(this,BedFriendForgetPwdActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.switch_third_party_login_wechat:
			userClicked=true;
			if(NetworkType.getNetworkType(this) == NetworkType.NETWORK_NONE){
				Toast.makeText(this, R.string.net_conn_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			// WEIXIN login is refused when the client app is not available, before any handler is
			// registered.
			if(!ShareHelper.isWeixinAvailable(this)){
				//未安装微信客户端
				Toast.makeText(this, R.string.not_wechat_conn_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			String wxAppId = "YOUR_WECHAT_APP_ID";
			String wxAppSecret = "YOUR_WECHAT_APP_SECRET";
			// The handler is added to the SDK before doOauthVerify, which needs it to reach
			// WEIXIN.
			UMWXHandler wxHandler = new UMWXHandler(this, wxAppId, wxAppSecret);
			wxHandler.addToSocialSDK();
			shareService.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new AuthListener());
		
			break;
		case R.id.switch_third_party_login_qq:
			userClicked=true;
			if(NetworkType.getNetworkType(this) == NetworkType.NETWORK_NONE){
				Toast.makeText(this, R.string.net_conn_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			String qqAppId = "YOUR_QQ_APP_ID";
			String qqAppSecrect = "YOUR_QQ_APP_KEY";
			UMQQSsoHandler qqHandler = new UMQQSsoHandler(this, qqAppId, qqAppSecrect);
			qqHandler.addToSocialSDK();
			shareService.doOauthVerify(this, SHARE_MEDIA.QQ, new AuthListener());
		
			break;
		case R.id.switch_third_party_login_weibo:
			userClicked=true;
			if(NetworkType.getNetworkType(this) == NetworkType.NETWORK_NONE){
				Toast.makeText(this, R.string.net_conn_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			// SINA uses an SSO handler set on the shared service config. onActivityResult finds it
			// there by request code.
			SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
			shareService.getConfig().setSsoHandler(sinaSsoHandler);
			shareService.doOauthVerify(this, SHARE_MEDIA.SINA, new AuthListener());
			break;
		case R.id.switch_third_party_forget_pwd:
			intent = new Intent(this,BedFriendForgetPwdActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.switch_third_party_no_call:
			userClicked=true;
			if(NetworkType.getNetworkType(this) == NetworkType.NETWORK_NONE){
				Toast.makeText(this, R.string.net_conn_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			// Replaces any earlier task with a new one for the direct login. The result arrives in
			// onResult under code 1.
			loginTask = null;
			loginTask = new AccountRequestTask(this, this);
			loginTask.execute(
					1,
					this);
			break;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitPage(false);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Checks flag before the switcher flag, so the switcher only matters when flag is not 0, 1 or
	 * 2. Example: flag 99 with the switcher on opens user info, while flag 99 without it returns
	 * RESULT_OK to the caller.
	 */
	private void exitPage(boolean pendingLogin) {
		if (flag==0){
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		}else if(flag ==1){
			finishWithResult();
		}else if(flag==2){
			Intent intent = new Intent(this,BedFriendUserInfoActivity6.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		}else if(flag==3 || accountSwitcherEnabled==true){
			
			Intent intent = new Intent(this,BedFriendUserInfoActivity6.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		}else{
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			return;			
		}
		
		
	}
	
	
	/**
	 * Sets RESULT_OK before finishing so that the result reaches the caller.
	 */
	private void finishWithResult(){
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
		return;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == loginRequestCode) {
			if (resultCode == 1) {
				if (data.getBooleanExtra("statu", false)) {
					new CustomPlayContentSubFragment().new LoadMenuTask(this, null).execute();
					SharedPreferences first_login_bf = getSharedPreferences("first_login_bf_system", MODE_PRIVATE);
					boolean firstLogin = first_login_bf.getBoolean("first_login_bf_system", true);
					first_login_bf.edit().putBoolean("first_login_bf_system", false).commit();
					SharedPreferences userInfo = getSharedPreferences(AccountRequestTask.userInfoFileName, MODE_PRIVATE);
					String name = userInfo.getString("USERNAME", "");
					startActivity(new Intent(this, BedFriendUserInfoActivity6.class));
					// Refreshes the push message list only if a fragment instance is currently
					// registered.
					if (BedFriendUserPushMessageFragment.instance != null) {
						BedFriendUserPushMessageFragment.instance.refreshList();
					}
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
					finish();
				} else {
					Toast.makeText(this, data.getStringExtra("errmsg"), Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			//第三方登录的SSO授权回调
			UMSsoHandler ssoHandler = shareService.getConfig().getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
		// Called in both branches, after the activity's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	 /**
     * 授权。如果授权成功，则获取用户信息</br>
     */
    class AuthListener implements SocializeListeners.UMAuthListener {
    	/**
    	 * Locks all three icons so a second OAuth flow can't start. onError, onCancel, an empty
    	 * uid and DataListener.onComplete unlock them.
    	 */
    	@Override
        public void onStart(SHARE_MEDIA platform) {
    		wechatIcon.setClickable(false);
    		qqIcon.setClickable(false);
    		weiboIcon.setClickable(false);
    	}
        @Override
        public void onError(SocializeException e, SHARE_MEDIA platform) {
            // Logs the failing platform and unlocks the icons so the user can retry.
            DebugLog.log(null, "UMAuthListener 授权失败 " + platform, getClass());
            wechatIcon.setClickable(true);
    		qqIcon.setClickable(true);
    		weiboIcon.setClickable(true);
        }

        @Override
        public void onComplete(Bundle value, SHARE_MEDIA platform) {
            // A null bundle or an empty uid is treated as a failed authorization.
            String uid = value == null ? null : value.getString("uid");
            if (value != null && !TextUtils.isEmpty(uid)  ) {
                //uid不为空，获取用户信息
            	shareMedia = platform;
            	// Posts code 1 (msgAuthorized) with the platform as the message object.
            	Message msg = handler.obtainMessage(1,platform);
            	// For QQ and WEIXIN, the openid goes into the message data under "uid". A SINA
            	// message carries no data bundle.
            	if(shareMedia==SHARE_MEDIA.QQ || shareMedia==SHARE_MEDIA.WEIXIN ){
                	//QQ、微信使用openid作为uid
                	Bundle data = new Bundle();
                	data.putString("uid", value.getString("openid"));
                	msg.setData(data);
                }
            	handler.sendMessage(msg);
            } else {
            	wechatIcon.setClickable(true);
    			qqIcon.setClickable(true);
    			weiboIcon.setClickable(true);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        	wechatIcon.setClickable(true);
    		qqIcon.setClickable(true);
    		weiboIcon.setClickable(true);
        }
    }
    
    /**
     * Records the platform of the last successful authorization and is set before the handler
     * message is posted.
     */
    SHARE_MEDIA shareMedia;
    
    /**
     * Receives the platform's user info after authorization. A non-null uid given at construction
     * replaces the map's "uid" entry.
     */
    class DataListener implements SocializeListeners.UMDataListener {
        private String uid = null;
        public DataListener( String uid ) {
        	this.uid = uid;
        }

        /**
         * 获取用户信息完成
         */
        @Override
        public void onComplete(int status, Map<String, Object> info) {
        	// Unlocks the icons first, whatever the outcome.
        	wechatIcon.setClickable(true);
    		qqIcon.setClickable(true);
    		weiboIcon.setClickable(true);
            // Only status 200 with a non-null map is treated as success. Anything else shows the
            // timeout toast.
            if (status == 200 && info != null) {

                if (uid !=null){
                	info.put("uid", uid);
                }
                StringBuilder sb = new StringBuilder();
                Set<String> keys = info.keySet();
                for (String key : keys) {
                    sb.append(key + "=" + info.get(key).toString() + "\r\n");
                }

                // Posts code 0 (msgUserInfo) with the user info map as the message object.
                Message msg = handler.obtainMessage(0,info);
                handler.sendMessage(msg);
            } else {
            	Toast.makeText(BedFriendLoginTraditionShardActivity.this,
            			getResources().getString(R.string.shard_ring_net_chaoshi_text),
            			Toast.LENGTH_SHORT)
            			.show();
            }
        }

        @Override
        public void onStart() {
        }
    }
    
    
    /**
     * Built with this activity. It is the target of the code 0 and code 1 messages posted by the
     * listeners above.
     */
    Handler handler = new ShardLoginMessageHandler(this);

	/**
	 * Set from the "inviter" extra in onCreate and read by notifyInviter.
	 */
	String inviter;

	private final int maxLoginAttempts = 4;
	/**
	 * Codes match the obtainMessage calls: 0 carries user info from DataListener, and 1 carries
	 * the authorized platform from AuthListener.
	 */
	private final int msgUserInfo = 0;
	private final int msgAuthorized = 1;
	
	/**
	 * Called after a successful account login (except in switcher mode) and after a successful
	 * direct login. It runs ShardNotifyInviterRunnable on a new thread only when an inviter was
	 * passed in.
	 */
	private void notifyInviter(){
		if(inviter!=null){
			String inviterName = inviter;
			Thread notifyThread = new Thread(new ShardNotifyInviterRunnable(this));
			notifyThread.start();
		}
	}
}
