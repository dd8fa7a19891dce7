/*
 * Background thread that fetches the given URL as UTF-8 text into the activity's pendingText. It
 * then sends message 0 to mainHandler so the text is handled there.
 */
package com.zenvator.fmclock.activity;

import android.util.Log;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.util.HttpUtil;

class PlayEndJsonLoader extends Thread {
	final PlayEndShowTodayActivity activity;
	private final String url;

	PlayEndJsonLoader(PlayEndShowTodayActivity activity, String u) {
		this.activity = activity;
		url = u;
	}

	@Override
	public void run() {
		try {
			activity.pendingText = HttpUtil.httpGet(url, "UTF-8");
			Log.i("info", "json:" + activity.pendingText);
		} catch (NullPointerException e) {
			activity.isPaused = true;
			Toast.makeText(activity, R.string.net_conn_fail, Toast.LENGTH_LONG).show();
		}

		// This message is sent whether or not the fetch succeeded.
		activity.mainHandler.sendEmptyMessage(0);
	}
}
