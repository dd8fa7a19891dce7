/*
 * Two entry paths lead to the same display. A Buddy extra is shown at once, while an invite query
 * first goes through UserInfoTask, which builds the Buddy and then calls showBuddy. The add and
 * refuse buttons run FriendOperateThread, which needs buddy to be set and posts its outcome to
 * handler. Back works at any time, even before a user is loaded.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.util.NetworkType;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a user found by FM number (the Buddy in the "info" extra) or named by an invite link
 * ("idFromUrl" = "fmnumber=<id>", loaded with GetUserInfo), and adds (operate_type 2) or refuses
 * (operate_type 0) him as a friend. Replies go to handler as InviteDetailsHandler's codes.
 */
public class BedFriendInviteFriendDetailsActivity extends Activity implements View.OnClickListener {

	ImageView avatarView;
	Buddy buddy;
	/**
	 * Built in a field initialiser while the activity is constructed on the main thread, so
	 * messages from FriendOperateThread are handled on the main thread.
	 */
	Handler handler = new InviteDetailsHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bed_friend_invite_friend_details);
		avatarView = (ImageView) findViewById(R.id.invite_friend_details_avatar);
		findViewById(R.id.invite_friend_details_back).setOnClickListener(this);
		findViewById(R.id.invite_friend_details_add).setOnClickListener(this);
		findViewById(R.id.invite_friend_details_refuse).setOnClickListener(this);

		// When both extras are present, the Buddy extra wins. With neither extra, the screen stays
		// empty and add and refuse do nothing.
		buddy = getIntent().getParcelableExtra("info");
		String query = getIntent().getStringExtra("idFromUrl");
		if (buddy != null) {
			showBuddy();
		} else if (query != null) {
			// Prefixing "?" makes the raw query parsable as a URI, so "fmnumber=123" yields "123".
			// A query without fmnumber passes null, which string concatenation turns into the text
			// null inside the request.
			new UserInfoTask().execute(Uri.parse("?" + query).getQueryParameter("fmnumber"));
		}
	}

	/**
	 * Needs buddy to be set. Each call starts a new thread for AvatarLoadRunnable instead of
	 * loading on the UI thread.
	 */
	private void showBuddy() {
		((TextView) findViewById(R.id.invite_friend_details_name)).setText(buddy.nickName);
		((TextView) findViewById(R.id.invite_friend_details_fmid)).setText(getText(R.string.fmid_is) + String.valueOf(buddy.fmNumber));
		new Thread(new AvatarLoadRunnable(this)).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite_friend_details_back:
			onBackPressed();
			return;
		}
		// Add and refuse are ignored until a user is loaded, because the request reads
		// buddy.fmNumber.
		if (buddy == null) {
			return;
		}
		// The network is checked before a thread is started, so the user sees a toast at once
		// instead of a request failing silently.
		if (NetworkType.getNetworkType(this) == NetworkType.NETWORK_NONE) {
			Toast.makeText(this, R.string.net_conn_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		case R.id.invite_friend_details_add:
			// Operate type 2 adds the friend and 0 refuses; FriendOperateThread maps each type to
			// its own message codes.
			new FriendOperateThread(2).start();
			break;
		case R.id.invite_friend_details_refuse:
			new FriendOperateThread(0).start();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	/**
	 * Loads the invite link's user; a failed lookup shows errmsg and closes the screen.
	 */
	private class UserInfoTask extends AsyncTask<String, Void, Map<String, String>> {
		@Override
		protected Map<String, String> doInBackground(String... params) {
			// The id is pasted into the JSON text as it is, so it is expected to be plain digits.
			String result = HttpUtil.httpPostForm(ServerUrls.serverUrl,
					"{\"interfaceName\":\"GetUserInfo\",\"parameter\":{\"fmnumber\":\"" + params[0] + "\" }}");
			if (result == null) {
				return null;
			}
			return new JsonParser().parseJsonToStringMap(result, new HashMap<String, String>());
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			// Only a status of "success" counts. parseInt throws if fmnumber is missing or not a
			// number.
			if (result != null && "success".equals(result.get("status"))) {
				buddy = new Buddy();
				buddy.avatar = result.get("logo");
				buddy.fmNumber = Integer.parseInt(result.get("fmnumber"));
				buddy.nickName = result.get("nickname");
				showBuddy();
			} else {
				// A null result means the post failed, and the connection message is shown;
				// otherwise the server's errmsg is shown. Either way, the screen closes.
				Toast.makeText(BedFriendInviteFriendDetailsActivity.this,
						result == null ? getString(R.string.net_conn_fail) : result.get("errmsg"), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Sends FriendOperate for the shown user. Operate type 2 posts 1 with the Buddy (saved as a
	 * friend of the current user) on success and 2 otherwise; type 0 posts 3 or 4. No message is
	 * posted when the response is null.
	 */
	private class FriendOperateThread extends Thread {
		private int operateType;

		FriendOperateThread(int operateType) {
			this.operateType = operateType;
		}

		@Override
		public void run() {
			// The current user's id comes from the shared config file. If USERID is absent, an
			// empty string is sent.
			String userId = getSharedPreferences(AppConfig.configFileName, 0).getString("USERID", "");
			String result = HttpUtil.httpPostForm(ServerUrls.apiUrl, "{\"interfaceName\":\"FriendOperate\",\"parameter\":{\"fmnumber\":\""
					+ userId + "\",\"friend_fmnumber\":\"" + buddy.fmNumber + "\",\"operate_type\":" + operateType + ",\"remark\":\"\"}}");
			if (result == null) {
				return;
			}
			Map<String, String> resultMap = new JsonParser().parseJsonToStringMap(result, new HashMap<String, String>());
			boolean success = "success".equals(resultMap.get("status"));
			if (operateType == 2 && success) {
				// parseInt needs USERID to be numeric here. The buddy is marked as owned by the
				// current user, with flag 2, before it is handed to the main thread.
				buddy.owner = Integer.parseInt(userId);
				buddy.flag = 2;
				handler.obtainMessage(1, buddy).sendToTarget();
			} else if (operateType == 2) {
				handler.sendEmptyMessage(2);
			} else {
				// Refuse gets no separate branch for success or failure beyond these two codes,
				// and the handler decides what each code shows.
				handler.sendEmptyMessage(success ? 3 : 4);
			}
		}
	}
}
