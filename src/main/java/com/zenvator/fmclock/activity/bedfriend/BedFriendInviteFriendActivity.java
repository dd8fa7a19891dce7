/*
 * Finds a user by the number typed in, or shares an invite link to WeChat. The in_flag extra
 * decides whether a cancel or a back control is shown. Leaving through back with in_flag 1, or
 * through cancel, sets BedFriendUserInfoActivity6.sShowAvatar from flag_in_getCall and opens that
 * screen before finishing. A search posts a GetUserInfo request through InviteUserInfoTask,
 * guarded by the searching flag and a network check. A successful reply opens the details screen
 * with a Buddy built from it; any other reply shows a toast.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.common_data_process.share.ShareHelper;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.zenvator.fmclock.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 查找好友
 * 
 */
public class BedFriendInviteFriendActivity extends Activity implements View.OnClickListener {
	// 推荐好友提示条
	TextView toastView;
	/** 输入ID */
	private TextView fmidInput;
	/** 微信好友 */
	private TextView wechatFriendsView;
	/** 查找 */
	private ImageView searchView;
	private TextView backView;
	private TextView cancelView;
	private LoadingDialog loadingDialog;

	/**
	 * Set before a search task starts and cleared in onUserInfoLoaded, so only one search runs at
	 * a time.
	 */
	private boolean searching = false;

	/** 出入标志 */
	int inFlag = 0;
	/** 从接电话进入邀请好友标志 */
	int getCallFlag = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bed_friend_invite_friend);
		// Both extras default to 0 when absent.
		inFlag = this.getIntent().getIntExtra("in_flag", 0);
		getCallFlag = this.getIntent().getIntExtra("flag_in_getCall", 0);		

		cancelView = (TextView) findViewById(R.id.show_cancals);
		cancelView.setOnClickListener(this);
		
		toastView = (TextView) findViewById(R.id.invite_friend_we_chat_friends_toast);
		backView = (TextView) findViewById(R.id.invite_friend_back);
		backView.setOnClickListener(this);
		
		// The hint stays visible either way; only cancel and back swap visibility.
		if(inFlag == 1){
			toastView.setVisibility(View.VISIBLE);
			cancelView.setVisibility(View.VISIBLE);
			backView.setVisibility(View.INVISIBLE);
		}else{
			toastView.setVisibility(View.VISIBLE);
			cancelView.setVisibility(View.INVISIBLE);
			backView.setVisibility(View.VISIBLE);
		}
		
		fmidInput = (TextView) findViewById(R.id.invite_friend_input_fmid);
		wechatFriendsView = (TextView) findViewById(R.id.invite_friend_we_chat_friends);
		searchView = (ImageView) findViewById(R.id.invite_friend_search);		
		wechatFriendsView.setOnClickListener(this);
		searchView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite_friend_back:
			// Back reopens the user-info screen only when entered with in_flag 1; otherwise it
			// just finishes.
			if(inFlag == 1){
				if(getCallFlag==1){
					BedFriendUserInfoActivity6.sShowAvatar = true;
				}else{
					BedFriendUserInfoActivity6.sShowAvatar = false;
				}
				startActivity(new Intent(BedFriendInviteFriendActivity.this,BedFriendUserInfoActivity6.class));									
			}
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			this.finish();
			break;
		case R.id.show_cancals:
			// Cancel always reopens the user-info screen, whatever inFlag is.
			if(getCallFlag==1){
				BedFriendUserInfoActivity6.sShowAvatar = true;
			}else{
				BedFriendUserInfoActivity6.sShowAvatar = false;
			}
			startActivity(new Intent(BedFriendInviteFriendActivity.this,BedFriendUserInfoActivity6.class));									
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			this.finish();
			break;
		case R.id.invite_friend_search:
			String val = fmidInput.getText().toString();
			// Blank input, a search already running or no network makes the click do nothing;
			// untrimmed text is what gets sent.
			if (!val.trim().equals("") && !searching
					&& (NetworkType.NETWORK_NONE != NetworkType.getNetworkType(this))) {
				searching = true;

				// The dialog is created on the first search and reused; onUserInfoLoaded dismisses
				// it.
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(this,
							getString(R.string.loading_wait_please));
				}
				loadingDialog.show();

				new InviteUserInfoTask().execute(val);
			}
			break;
		case R.id.invite_friend_we_chat_friends:
			// 微信好友
			shareInvite();
			break;
		default:
			break;
		}

	}
	
	@Override
	/** 返回键逻辑 */
	public void onBackPressed() {
		// Same logic as the back control.
		if(inFlag == 1){
			if(getCallFlag==1){
				BedFriendUserInfoActivity6.sShowAvatar = true;
			}else{
				BedFriendUserInfoActivity6.sShowAvatar = false;
			}
			startActivity(new Intent(BedFriendInviteFriendActivity.this,BedFriendUserInfoActivity6.class));									
		}
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
	
	
	private void shareInvite() {
		// The link carries this user's USERID and is shared with fixed title and description texts
		// and the share logo.
		String url = "http://share.example/intro/invite_friend.jsp?fmnumber="
				+ UserInfoUtil.loadUserInfo(this).get("USERID");
		ShareHelper helper = new ShareHelper();
		helper.shareWeixinLink(this, url, "我有悄悄话要对你说，赶紧加我为CALL友哦。",
				"我有悄悄话要对你说，赶紧加我为CALL友哦。", "我在用\"起床20分\",感受不一样的起床体验。", R.drawable.share_logo_fmclock);
	}

	// 使用AsyncTask获取用户信息
	private class InviteUserInfoTask extends AsyncTask<String, Integer, Map<String, String>> {

		@Override
		protected Map<String, String> doInBackground(String... params) {
			return fetchUserInfo(params);
		}

		@Override
		protected void onPostExecute(Map<String, String> info) {
			onUserInfoLoaded(info);
		}

		protected Map<String, String> fetchUserInfo(String... params) {
			String appClientId = params[0];
			// Same request shape as the group screen's lookup, e.g. "123" gives
			// {"interfaceName":"GetUserInfo","parameter":{"fmnumber":"123" }}.
			String sendStr = "{\"interfaceName\":\"GetUserInfo\",\"parameter\":{\"fmnumber\":\""
					+ appClientId + "\" }}";

			String result = HttpUtil.httpPostForm(ServerUrls.serverUrl, sendStr);

			if (result == null)
				return null;
			Map<String, String> resultMap = new HashMap<String, String>();
			JsonParser parser = new JsonParser();
			// 将JSON解析为HashMap
			resultMap = parser.parseJsonToStringMap(result, resultMap);
			return resultMap;
		}

		protected void onUserInfoLoaded(Map<String, String> result) {
			loadingDialog.dismiss();
			searching = false;
			// A null result means the HTTP call returned nothing, so the network-failure toast is
			// shown.
			if (result == null) {
				Toast.makeText(BedFriendInviteFriendActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
				return;
			}
			Buddy info = new Buddy();
			// "status" must be present; "fmnumber" must parse as an int when it equals "success".
			if (result.get("status").equals("success")) {
				info.avatar = result.get("logo");
				info.fmNumber = Integer.parseInt(result.get("fmnumber"));
				info.nickName = result.get("nickname");
				Intent intent = new Intent(BedFriendInviteFriendActivity.this,
						BedFriendInviteFriendDetailsActivity.class);
				intent.putExtra("info", info);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			} else {
				Toast.makeText(BedFriendInviteFriendActivity.this, result.get("errmsg"), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
