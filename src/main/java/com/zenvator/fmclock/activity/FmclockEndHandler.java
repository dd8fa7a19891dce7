/*
 * On message 0 from the fetch thread, closes the loading dialog and parses the JSON in
 * pendingTitle to find a stream url. It loads that url into the static musicPlayer and switches
 * the play button to its pause image. If parsing fails or a value is null, playing is left
 * unchanged and the network-failure toast is shown.
 */
package com.zenvator.fmclock.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FmclockEndHandler extends Handler {

	final FmclockEndPlayActivity activity;

	FmclockEndHandler(FmclockEndPlayActivity fmclockend_activity) {
		activity = fmclockend_activity;
	}

	public void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			activity.loadingDialog.dismiss();
			try {

				DebugLog.log(null, (new StringBuilder("json1:"))
						.append(activity.pendingTitle).toString(),
						this.getClass());

				// The JSON shape depends on toastMessage: for 今日天气 it is an object such as
				// {"item":{"url":"u"}}; otherwise it is an array whose first element has url, such
				// as [{"url":"u"}].
				if (activity.toastMessage.equals("今日天气")) {
					JSONObject root = new JSONObject(activity.pendingTitle);
					JSONObject item = root.getJSONObject("item");

					activity.pendingUrl = item.getString("url");
				} else {
					JSONArray jsonarray = new JSONArray(activity.pendingTitle);
					JSONObject jsonobject = jsonarray.getJSONObject(0);

					activity.pendingUrl = jsonobject.getString("url");

				}

				FmclockEndPlayActivity.musicPlayer.loadUrl(activity.pendingUrl);
				activity.playButton.setImageResource(R.drawable.pause_btn_hover);
				// playing is set only after loadUrl returns, so an exception before this point
				// leaves the activity marked as not playing.
				activity.playing = true;

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(activity, R.string.net_conn_fail, Toast.LENGTH_LONG)
						.show();
			} catch (NullPointerException e) {
				Toast.makeText(activity, R.string.net_conn_fail, Toast.LENGTH_LONG)
						.show();
			}
			break;
		}
	}
}
