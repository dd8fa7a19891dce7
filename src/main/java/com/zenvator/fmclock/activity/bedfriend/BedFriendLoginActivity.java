/*
 * The direct login button starts AccountRequestTask with action 1, whose outcome comes back in
 * onResult. Each platform button registers its SDK handler and starts OAuth; the returned Bundle
 * reaches AuthListener and then messageHandler as message 1. SSO results come back through
 * onActivityResult. A successful onResult starts DeciveBindStatuService and replaces this page
 * with BedFriendUserInfoActivity6, sending message 2 first when an inviter is set. The wave runs
 * while the window has focus.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.common_data_process.share.ShareHelper;
import com.zenvator.fmclock.service.DeciveBindStatuService;
import com.zenvator.fmclock.update.AccountRequestTask;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.widget.view.WaterWaveView;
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
 * Login page offering "direct login" without an account and WeChat, QQ or Weibo OAuth, over a
 * water wave. OAuth results come back through AuthListener and PlatformInfoListener, which pass
 * them on to messageHandler; account requests finish in onResult. After a login the "inviter"
 * extra, when given, is befriended through NotifyInviterTask.
 */
public class BedFriendLoginActivity extends Activity implements View.OnClickListener, AccountRequestTask.ResultCallback {

	/**
	 * Static, so every instance of this page uses the same service and the SSO handlers registered
	 * on it.
	 */
	static final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.login");
	AccountRequestTask loginTask;
	SHARE_MEDIA loggedMedia;
	String inviter;
	/**
	 * Created on the main thread with the activity. Messages 0 to 4 from the listeners, from this
	 * page and from NotifyInviterTask are all processed there.
	 */
	Handler messageHandler = new LoginMessageHandler(this);
	/**
	 * The wave is redrawn while this is true; message 3 clears it.
	 */
	volatile boolean waveRunning = false;
	private WaterWaveView waveView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bed_friend_login);
		inviter = getIntent().getStringExtra("inviter");

		findViewById(R.id.bed_friend_login_back).setOnClickListener(this);
		findViewById(R.id.switch_third_party_no_call).setOnClickListener(this);
		findViewById(R.id.switch_third_party_login_wechat).setOnClickListener(this);
		findViewById(R.id.switch_third_party_login_qq).setOnClickListener(this);
		findViewById(R.id.switch_third_party_login_weibo).setOnClickListener(this);
		waveView = (WaterWaveView) findViewById(R.id.bfr_login_ripple);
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
		// The wave is stopped through the handler instead of by clearing waveRunning here, so it
		// stops on the main thread after any messages already queued.
		messageHandler.sendEmptyMessage(3);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The waves start from the centre of their view and spread in three rings a quarter of its
		// smaller half apart; a thread redraws them until waveRunning is cleared.
		if (hasFocus && !waveRunning) {
			// Worked example: for a 400 by 300 view the centre is (200, 150), the smaller half is
			// 150, and the ring is 150 / 4 = 37 with integer division, giving radii of 37, 74 and
			// 111.
			waveView.centerX = waveView.getWidth() / 2;
			waveView.centerY = waveView.getHeight() / 2;
			int ring = Math.min(waveView.centerX, waveView.centerY) / 4;
			waveView.radiusLevel1 = ring;
			waveView.radiusLevel2 = ring * 2;
			waveView.radiusLevel3 = ring * 3;
			// The flag is set before the thread starts, so another focus change arriving on the
			// main thread sees true and does not start a second redraw thread.
			waveRunning = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// postInvalidate is used because this is not the UI thread. A 40 ms sleep
					// gives about 25 redraws a second, and an interrupt ends the loop just as a
					// cleared flag does.
					while (waveRunning) {
						waveView.postInvalidate();
						try {
							Thread.sleep(40);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		// Back is handled before the network check, so it also works offline.
		switch (v.getId()) {
		case R.id.bed_friend_login_back:
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			return;
		}
		// Every login path needs the network; without it only the toast is shown and no request
		// starts.
		if (NetworkType.getNetworkType(this) == NetworkType.NETWORK_NONE) {
			Toast.makeText(this, R.string.net_conn_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		case R.id.switch_third_party_no_call:
			loginTask = new AccountRequestTask(this, this);
			// Action 1 is the direct login, and the task reports its result to this activity's
			// onResult.
			loginTask.execute(1, this);
			break;
		case R.id.switch_third_party_login_wechat:
			if (!ShareHelper.isWeixinAvailable(this)) {
				//未安装微信客户端
				Toast.makeText(this, R.string.not_wechat_conn_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			// The WeChat and QQ handlers are registered again on every click, just before
			// doOauthVerify uses them, while Weibo sets an SSO handler on the service config
			// instead.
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
	 * result[0] is 1 for direct and platform login; result[1] is 1 on success, 0 or 2 on failure,
	 * null after an error or without network.
	 */
	@Override
	public void onResult(Object[] result) {
		// Any failure, whatever its cause, gets the same network message, and the page stays open
		// for another try.
		if (result[1] == null || (Integer) result[1] != 1) {
			Toast.makeText(this, "当前网络状态不好，登录失败!", Toast.LENGTH_SHORT).show();
			return;
		}
		//通知邀请人
		if (inviter != null) {
			// The message is queued before finish() below; a message already queued is still
			// delivered to its Handler after the activity has finished.
			messageHandler.sendEmptyMessage(2);
		}
		startService(new Intent(this, DeciveBindStatuService.class));
		// Set before startActivity, so the new page sees the flag when it is created.
		BedFriendUserInfoActivity6.sShowAvatar = true;
		startActivity(new Intent(this, BedFriendUserInfoActivity6.class));
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//第三方登录的SSO授权回调
		UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 授权。如果授权成功，则由messageHandler获取用户信息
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
			// A null Bundle or a missing uid is treated as a failure: nothing is sent, and the
			// page stays as it is.
			String uid = value == null ? null : value.getString("uid");
			if (!TextUtils.isEmpty(uid)) {
				loggedMedia = platform;
				// The platform travels as the message's obj. For Weibo no data is attached, so the
				// handler finds no uid in the message.
				Message msg = messageHandler.obtainMessage(1, platform);
				//QQ、微信使用openid作为uid
				if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.WEIXIN) {
					Bundle data = new Bundle();
					data.putString("uid", value.getString("openid"));
					msg.setData(data);
				}
				messageHandler.sendMessage(msg);
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	}

	/**
	 * 获取用户信息完成后由messageHandler登录；uid不为null时替换信息中的uid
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
			// the map the SDK passed in, and the map goes to the handler as message 0.
			if (status == 200 && info != null) {
				if (uid != null) {
					info.put("uid", uid);
				}
				messageHandler.obtainMessage(0, info).sendToTarget();
			} else {
				Toast.makeText(BedFriendLoginActivity.this, R.string.shard_ring_net_chaoshi_text, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Befriends the inviter (NotifyInviterRunnable) off the UI thread; the reply arrives as
	 * message 4.
	 */
	class NotifyInviterTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Calls the Runnable directly inside doInBackground, so its work stays on the task's
			// worker thread instead of starting another thread.
			new NotifyInviterRunnable(BedFriendLoginActivity.this).run();
			return null;
		}
	}
}
