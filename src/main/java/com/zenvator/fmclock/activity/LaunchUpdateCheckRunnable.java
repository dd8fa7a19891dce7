/*
 * Checks for an app update: when any network is available, it requests apk_update.jsp for the
 * configured channel. It stores the trimmed response under verjson in the update_info preferences.
 * With no network or a null response, nothing is written and any earlier verjson stays.
 */
package com.zenvator.fmclock.activity;

import android.content.SharedPreferences;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.NetworkType;

/**
 * LaunchActivity 检查更新的Runnable
 * 
 *
 */
class LaunchUpdateCheckRunnable implements Runnable {

	final LaunchActivity activity;

	LaunchUpdateCheckRunnable(LaunchActivity launchactivity) {
		activity = launchactivity;
	}

	public void run() {
		int i = NetworkType.getNetworkType(activity);
		if (i == NetworkType.NETWORK_NONE) {
			return;
		} else {
			// The page name is appended directly to apkUrl, so apkUrl must already end with a path
			// separator.
			String s = HttpUtil.httpGet((new StringBuilder(AppConfig.apkUrl))
					.append("apk_update.jsp?channel=").append(AppConfig.channelName)
					.toString(), "UTF-8");
			
			DebugLog.log(null, "verjson " + s, this.getClass());
			
			if (s != null) {
				SharedPreferences sharedpreferences = activity
						.getSharedPreferences("update_info", 0);
				android.content.SharedPreferences.Editor editor = sharedpreferences
						.edit();
				editor.putString("verjson", s.trim());
				// commit writes synchronously, so the value is saved before run returns.
				editor.commit();
				return;
			}
		}
	}
}
