/*
 * Classifies the active network as none, Wi-Fi or mobile using the byte codes declared here.
 */
package com.zenvator.fmclock.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkType {
	
	public static byte NETWORK_NONE = 0;
    public static byte NETWORK_WIFI = 1;
    public static byte NETWORK_MOBILE = 2;
	
	
	/**
	 * 获取当前可用网络类型
	 */
	public static byte getNetworkType(Context context) {
		byte ret = NETWORK_NONE;
		
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				// A type counts only when both connected and available; any other active type, or
				// a null context, stays NETWORK_NONE.
				if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					if (info.isConnected() && info.isAvailable()) {
						ret = NETWORK_MOBILE;
					}
				} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					if (info.isConnected() && info.isAvailable()) {
						ret = NETWORK_WIFI;
					}
				}
			}
		}
		
		return ret;
	}
	
}
