/*
 * Submit checks the fields locally, then starts AccountRequestTask with action 8, the name and the
 * password. The three platform buttons start OAuth as on the direct login page: AuthListener posts
 * message 1 to handler, and PlatformInfoListener posts the fetched profile as message 0. Both
 * routes end in onResult. On success it caches the avatar when none is stored, starts
 * DeciveBindStatuService and opens BedFriendUserInfoActivity6. Back reopens that page only when
 * the switcher extra is true.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.common_data_process.share.ShareHelper;
import com.zenvator.fmclock.service.DeciveBindStatuService;
import com.zenvator.fmclock.update.AccountRequestTask;
import com.zenvator.fmclock.util.NetworkType;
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

/**
 * Account/password login, or WeChat, QQ or Weibo OAuth, used to switch to another account. OAuth
 * results come back through AuthListener and PlatformInfoListener, which pass them on to handler;
 * account requests finish in onResult, which opens the user info page.
 */
public class BedFriendLoginTraditionActivity extends Activity implements View.OnClickListener, AccountRequestTask.ResultCallback {

	/**
	 * Static, so every instance of this page uses the same service and the SSO handlers registered
	 * on it.
	 */
	static final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.login");
	public static String useAccountSwitcherExtra = "LOGIN_USE_ACCOUNT_SWITCHER";//Intent中表示切换账号登录的boolean extra的键
	AccountRequestTask loginTask;
	SHARE_MEDIA shareMedia;
	/**
	 * Built with the activity on the main thread, so the listener callbacks' messages 0 and 1 are
	 * handled there.
	 */
	Handler handler = new LoginTraditionMessageHandler(this);
	private EditText nameEdit, pwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bed_friend_login_tradition_shard);
		nameEdit = (EditText) findViewById(R.id.bf_tradition_login_name);
		pwdEdit = (EditText) findViewById(R.id.bf_tradition_login_pwd);
		findViewById(R.id.bf_tradition_login_submit).setOnClickListener(this);
		findViewById(R.id.login_tradition_back).setOnClickListener(this);
		findViewById(R.id.switch_third_party_login_wechat).setOnClickListener(this);
		findViewById(R.id.switch_third_party_login_qq).setOnClickListener(this);
		findViewById(R.id.switch_third_party_login_weibo).setOnClickListener(this);
		// 切换账号时不提供“直接登录”
		findViewById(R.id.switch_third_party_no_call).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Back is handled before the network check, so it works offline.
		if (v.getId() == R.id.login_tradition_back) {
			onBackPressed();
			return;
		}
		if (NetworkType.getNetworkType(this) == NetworkType.NETWORK_NONE) {
			Toast.makeText(this, R.string.net_conn_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		case R.id.bf_tradition_login_submit:
			String name = nameEdit.getText().toString();
			String pwd = pwdEdit.getText().toString();
			// An empty name is rejected first and a short password next, so "abcde" fails and
			// "abcdef" passes. Nothing is trimmed, so a name made of spaces gets through.
			if (name.equals("")) {
				Toast.makeText(this, R.string.error_username_is_null, Toast.LENGTH_SHORT).show();
			} else if (pwd.length() < 6) {
				Toast.makeText(this, R.string.error_password_length_must_large_than_6, Toast.LENGTH_SHORT).show();
			} else {
				loginTask = new AccountRequestTask(this, this);
				// Action 8 sends the name and password, and the response map comes back in
				// onResult as result[1].
				loginTask.execute(8, this, name, pwd);
			}
			break;
		case R.id.switch_third_party_login_wechat:
			if (!ShareHelper.isWeixinAvailable(this)) {
				//未安装微信客户端
				Toast.makeText(this, R.string.not_wechat_conn_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			new UMWXHandler(this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET").addToSocialSDK();
			socialService.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new AuthListener());
			break;
		case R.id.switch_third_party_login_qq:
			new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").addToSocialSDK();
			socialService.doOauthVerify(this, SHARE_MEDIA.QQ, new AuthListener());
			break;
		case R.id.switch_third_party_login_weibo:
			socialService.getConfig().setSsoHandler(new SinaSsoHandler());
			socialService.doOauthVerify(this, SHARE_MEDIA.SINA, new AuthListener());
			break;
		}
	}

	/**
	 * result[0] is 8 for account login, with the response map in result[1], and 1 for platform
	 * login, with 1 in result[1] on success. result[1] is null after an error or without network.
	 */
	@Override
	public void onResult(Object[] result) {
		boolean success;
		// result[0] decides how result[1] is read: for 8 it is a map of strings, otherwise an
		// Integer.
		if ((Integer) result[0] == 8) {
			Map<String, String> response = (Map<String, String>) result[1];
			success = response != null && "success".equals(response.get("status"));
			// A refusal that carries an errmsg shows that text and stops. A refusal without
			// errmsg, or a null map, falls through to the generic network message.
			if (!success && response != null && !TextUtils.isEmpty(response.get("errmsg"))) {
				Toast.makeText(this, response.get("errmsg"), Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			// Platform login counts as successful only when result[1] is exactly 1.
			success = result[1] != null && (Integer) result[1] == 1;
		}
		if (!success) {
			Toast.makeText(this, "当前网络状态不好，登录失败!", Toast.LENGTH_SHORT).show();
			return;
		}
		//用户头像缓存
		String url = getSharedPreferences(AccountRequestTask.userInfoFileName, MODE_PRIVATE).getString("AVATAR", null);
		// The download starts only when the account has an AVATAR url and findAvatarPath returns
		// an empty string, which must not be null here. It runs on its own thread, and the page
		// moves on without waiting for it.
		if (url != null && UserAvatarLocator.findAvatarPath(this).equals("")) {
			new Thread(new AvatarDownloadRunnable(this, url)).start();
		}
		startService(new Intent(this, DeciveBindStatuService.class));
		BedFriendUserInfoActivity6.sShowAvatar = true;
		// Set before startActivity, so the new page sees the flag when it is created.
		startActivity(new Intent(this, BedFriendUserInfoActivity6.class));
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	/**
	 * When switching accounts the caller closed its page, so the user info page is opened again.
	 */
	@Override
	public void onBackPressed() {
		// Without the extra, back only closes this page with the reverse slide.
		if (getIntent().getBooleanExtra(useAccountSwitcherExtra, false)) {
			startActivity(new Intent(this, BedFriendUserInfoActivity6.class));
		}
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//第三方登录的SSO授权回调
		UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
		// A null handler means no SSO flow claims this request code, and the result only reaches
		// super.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 授权。如果授权成功，则由handler获取用户信息
	 */
	class AuthListener implements SocializeListeners.UMAuthListener {
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onError(SocializeException e, SHARE_MEDIA platform) {
		}

		@Override
		public void onComplete(Bundle value, SHARE_MEDIA platform) {
			// A null Bundle or a missing uid ends here: nothing is posted, and the page stays as
			// it is.
			String uid = value == null ? null : value.getString("uid");
			if (!TextUtils.isEmpty(uid)) {
				shareMedia = platform;
				// The platform travels as the message's obj. For Weibo no data is attached, so the
				// handler finds no uid in the message.
				Message msg = handler.obtainMessage(1, platform);
				//QQ、微信使用openid作为uid
				if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.WEIXIN) {
					Bundle data = new Bundle();
					data.putString("uid", value.getString("openid"));
					msg.setData(data);
				}
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	}

	/**
	 * 获取用户信息完成后由handler登录；uid不为null时替换信息中的uid
	 */
	class PlatformInfoListener implements SocializeListeners.UMDataListener {
		private String uid;

		PlatformInfoListener(String uid) {
			this.uid = uid;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(int status, Map<String, Object> info) {
			// Only status 200 with a map is passed on. A non-null uid overwrites the uid key in
			// the SDK's map, which then goes to the handler as message 0.
			if (status == 200 && info != null) {
				if (uid != null) {
					info.put("uid", uid);
				}
				handler.obtainMessage(0, info).sendToTarget();
			} else {
				Toast.makeText(BedFriendLoginTraditionActivity.this, R.string.shard_ring_net_chaoshi_text, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
