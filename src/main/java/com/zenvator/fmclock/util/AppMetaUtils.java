/*
 * Reads string values from the app's manifest meta-data and stores a binding flag in the default
 * shared preferences.
 */
package com.zenvator.fmclock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class AppMetaUtils {

	public static String defaultValue = "";
	
	/**
	 * Returns null when context or key is null, the package lookup fails, the app has no meta-data
	 * bundle, or the key holds no string.
	 */
	public static String getMetaData(Context context, String key) {
		String ret = null;
		
		if (context != null && key != null) {
			 ApplicationInfo appInfo;
			try {
				appInfo = context.getPackageManager().getApplicationInfo(
						 context.getPackageName(), PackageManager.GET_META_DATA);
				Bundle metaData = appInfo != null ? appInfo.metaData : null;
				if (metaData != null) {
					ret = metaData.getString(key);
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		
		return ret;
	}
	
	public static void saveBindFlag(Context context, boolean isDone) {
		String flag = isDone ? "ok" : "not";
		
		SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sf.edit();
		editor.putString("bind_flag", flag);
		// commit writes synchronously on the calling thread; the stored value is the text ok or
		// not, not a boolean.
		editor.commit();
	}
	
}
