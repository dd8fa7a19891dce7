package com.zenvator.fmclock;

import android.app.Activity;

public class ServerConfig {

	/**
	 * The landing page of an alarm shared to WeChat.
	 */
	public static String SHARE_ALARM_URL = ServerUrls.wxShareUrl;

	/**
	 * Called when the launcher starts the app; the server keeps no start-up settings for the
	 * client, so there is nothing to fetch.
	 */
	public static void start2(Activity activity) {
		DebugLog.log(null, "start from launcher", ServerConfig.class);
	}
}
