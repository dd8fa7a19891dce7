/*
 * Holds process-wide settings as public static fields that any class can read or overwrite, plus
 * two helpers that read the app's own version from the package manager. Storage paths and server
 * URLs are computed once when the class loads, so later changes to storage or to the values they
 * came from do not update them.
 */
package com.zenvator.fmclock.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.zenvator.fmclock.ServerUrls;

import java.util.HashMap;
import java.util.Map;

public final class AppConfig {

	public static String openId = "";
	
	public static String configFileName = "fm_configur";
	/**
	 * Static fields initialize in textual order, so configFileName must stay above this line; the
	 * result is fm_configur_path.
	 */
	public static String configPathKey = configFileName + "_path";
	public static int playType = 1;

	public static boolean isFirstRun = true;
	public static String currentUrl = "";
	
	public static boolean lockEnabled = false;
	
	public static boolean isDownloading = false;
	public static boolean isNetworkEnabled = true;
	public static boolean networkAvailable = false;
	
	public static int currentChannel = 0;
	
	public static String provinceId = "";
	public static String cityCode = "";
	public static String cityName = "";
	public static String userName = "";
	
	public static String fmNumber = "";
	public static boolean isUpdateRequired = false; // 是否需要更新
	
	/**
	 * Evaluated once at class load and not refreshed by the shown code.
	 */
	public static boolean isSdCardMounted = Environment.getExternalStorageState().equals(
			Environment.MEDIA_MOUNTED);
	public static String sdCardPath = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Each path ends with a slash so callers can append a file name directly, e.g. a root of
	 * /sdcard gives /sdcard/fmclock/data/.
	 */
	public static String dataPath = sdCardPath + "/fmclock/data/";
	public static String tempPath = sdCardPath + "/fmclock/temp/";
	public static String menuPath = sdCardPath + "/fmclock/menu/";
	public static String crashPath = sdCardPath + "/fmclock/crash/";
	
	public static long lastCheckTime = 0;
	
	/**
	 * Ends with interfaceName= so callers append the interface name as the parameter value.
	 */
	public static String menuServletUrl = ServerUrls.baseUrl + "servlet/MenuServlet?interfaceName=";
	
	public static Map<String, String> extraParams = new HashMap<String, String>();
	public static String channelName = "wandou";
	
	public static final String apkUrl = ServerUrls.baseUrl + "apk/";
	public static String API_URL = ServerUrls.apiUrl;
	public static String apkFileName = "fmclock.apk";
	
	
	/**
	 * Looks up this app's own package with no extra flags; returns -1 if the lookup throws
	 * NameNotFoundException.
	 */
	public static int getVersionCode(Context ctx) {
		int ret = -1;
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			ret = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Same lookup as getVersionCode; returns an empty string if it fails.
	 */
	public static String getVersionName(Context ctx) {
		String ret = "";
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			ret = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
}
