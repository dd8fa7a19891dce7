/*
 * Fetches the response from the address held in playType, stores it in pendingTitle, and then
 * sends message 0 to playHandler. The message is sent after the catch, so the handler runs on
 * failure too and must cope with a missing response.
 */
package com.zenvator.fmclock.activity;

import android.widget.Toast;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.util.HttpUtil;

class FmclockEndFetchThread extends Thread {

	final FmclockEndPlayActivity activity;

	FmclockEndFetchThread(FmclockEndPlayActivity fmclockend_activity) {
		activity = fmclockend_activity;
	}

	public void run() {
		try {
			// The response is read as UTF-8 text.
			activity.pendingTitle = HttpUtil.httpGet(activity.playType, "UTF-8");
			
			DebugLog.log(null,
					(new StringBuilder("json:")).append(activity.pendingTitle)
							.toString(), this.getClass());
		} catch (NullPointerException e) {
			Toast.makeText(activity, R.string.net_conn_fail,
					Toast.LENGTH_LONG).show();
		}
		activity.playHandler.sendEmptyMessage(0);
	}
}
