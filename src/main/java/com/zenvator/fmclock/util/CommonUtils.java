/*
 * Collects static helpers used across the app: clock and date strings, keyboard hiding, file copy,
 * deletion and stream I/O, a JSON POST, connectivity and device-id lookups, the chosen city, URL
 * query editing and running a command. setUrlParam finds an existing parameter and hands off to
 * addFirstQueryParam, addQueryParam or replaceQueryValue, each keeping any #fragment last. Several
 * I/O helpers print exceptions and report failure through a false or null return.
 */
package com.zenvator.fmclock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Xml;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenvator.fmclock.region.City;
import com.zenvator.fmclock.region.RegionDao;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtils {

	/**
	 * 获取当前时间
	 */
	public static String getCurrentTime(Context context){
		// Both branches overwrite the initial pattern; the 12-hour pattern has no AM/PM marker, so
		// 1 AM and 1 PM both give 01:00.
		String format="kk:mm";
		boolean is24hour = DateFormat.is24HourFormat(context);
		if(is24hour) format="kk:mm";
		else format="hh:mm";
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		CharSequence currentTime = DateFormat.format(format, calendar);
		return currentTime.toString();
	}
	
	public static String getShortDate(Context context){
		// Month and day carry no leading zero, and E appends the weekday name in the default
		// locale.
		SimpleDateFormat sdf=new SimpleDateFormat("M月d日 E");
		Date curDate=new Date(System.currentTimeMillis());
		String dateString=sdf.format(curDate);
		return dateString;
	}
	
	public static String getLongDate(Context context){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年M月d日 E");
		Date curDate=new Date(System.currentTimeMillis());
		String dateString=sdf.format(curDate);
		return dateString;
	}
	
	/**
	 * 隐藏输入法键盘
	 * @param ctx
	 * @param view
	 * @return 如果软件盘处于可见而现在需要隐藏则返回true，否则返回false
	 */
	public static boolean hideKeyboard(Context ctx, View view) {
		if (ctx == null || view == null) {
			return false;
		}
		
		InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		
		return false;
	}
	
	
	/**
	 * Accepts null; an IOException on close is printed, not rethrown, so it is usable in finally
	 * blocks without masking an earlier exception.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void copyFile(File srcFile, File destFile) throws IOException {
		// A missing destination is created with its parent directories; an existing one is
		// truncated when the output stream opens.
		if (!destFile.exists()) {
			new File(destFile.getParent()).mkdirs();
			destFile.createNewFile();
		}
		
		FileInputStream fIn = new FileInputStream(srcFile);
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(destFile);
			FileChannel fcIn = fIn.getChannel();
			FileChannel fcOut = fOut.getChannel();
			
			// Copies fcIn.size() bytes to position 0 of the destination in one transferFrom call.
			fcOut.transferFrom(fcIn, 0, fcIn.size());
			
			fcIn.close();
			fcOut.close();
		} finally {
			closeQuietly(fOut);
			closeQuietly(fIn);
		}
	}
	
	/**
	 * Deletes children depth-first so each directory is empty when its own delete runs; the first
	 * failure returns false and leaves the rest. Null input, or a directory whose listing fails,
	 * also returns false.
	 */
	public static boolean deleteRecursively(File fileOrDirectory) {
		boolean ret = false;
		if (fileOrDirectory != null) {
			if (fileOrDirectory.isDirectory()) {
				String[] children = fileOrDirectory.list();
				if (children == null) {
					return ret;
				}
				for (String child : children) {
					if (!deleteRecursively(new File(fileOrDirectory, child))) {
						return ret;
					}
				}
			}
			ret = fileOrDirectory.delete();
		}
		return ret;
	}
	
	public static boolean deleteFileUnless(File fileOrDirectory, Map<String, Integer> excluded) {
		boolean ret = false;
		if (fileOrDirectory != null) {
			if (fileOrDirectory.isDirectory()) {
				String[] children = fileOrDirectory.list();
				if (children == null) {
					return ret;
				}
				for (String child : children) {
					if (!deleteRecursively(new File(fileOrDirectory, child))) {
						return ret;
					}
				}
			}
			// Only the presence of the absolute path as a key matters; a listed path is kept and
			// still counts as success, so the parent loop continues.
			if (excluded.get(fileOrDirectory.getAbsolutePath()) == null) {
				ret = fileOrDirectory.delete();
			} else {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Applies deleteFileUnless to each direct child but never deletes dirOrFile itself; a plain
	 * file is left alone and returns true. The first failing child returns false and later
	 * children are not processed.
	 */
	public static boolean deleteFilesExcept(File dirOrFile, Map<String, Integer> excluded) {
		boolean ret = false;
		if (dirOrFile != null) {
			if (dirOrFile.isDirectory()) {
				String[] children = dirOrFile.list();
				if (children == null) {
					return ret;
				}
				for (String child : children) {
					if (!deleteFileUnless(new File(dirOrFile, child), excluded)) {
						return ret;
					}
				}
			}
			ret = true;
		}
		return ret;
	}
	
	public static boolean writeStringToFile(String content, File outputFile) {
		byte[] buffer = content.getBytes();
		InputStream input = new ByteArrayInputStream(buffer);
		boolean ret = writeStreamToFile(input, outputFile);
		return ret;
	}
	
	/**
	 * Copies in 8 KB chunks and closes both streams, so the caller's input is consumed and closed
	 * here; an exception yields false and can leave a partial file.
	 */
	public static boolean writeStreamToFile(InputStream input, File outputFile) {
		boolean ret = false;
		OutputStream output = null;
		try {
			output = new BufferedOutputStream(new FileOutputStream(outputFile));
			byte[] buffer = new byte[8*1024];
			int size = 0;
			while (-1 != (size = input.read(buffer))) {
				output.write(buffer, 0, size);
			}
			ret = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			CommonUtils.closeQuietly(output);
			CommonUtils.closeQuietly(input);
		}
		return ret;
	}
	
	public static String readStream(InputStream input) {
		return readStream(input, "UTF-8");
	}
	
	public static String readStream(InputStream input, String encoding) {
		StringBuilder ret = new StringBuilder();
		
		try {
			// readLine drops line terminators, so lines join with no separator: lines a and b
			// return ab. On an exception the text read so far is returned.
			BufferedReader br = new BufferedReader(new InputStreamReader(input, encoding), 8 * 1024);

			String line;
			while ((line = br.readLine()) != null) {
				ret.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(input);
		}
		
		return ret.toString();
	}
	
	public static String postJson(String urlString,
			List<HashMap<String, String>> params) {
		HttpURLConnection conn = null;
		String ret = null;
		OutputStream output = null;
		try {
			URL requestUrl = new URL(urlString);
			conn = (HttpURLConnection) requestUrl.openConnection();
			// Connect and read each time out after 3 seconds; any failure, including an HTTP error
			// status that makes getInputStream throw, returns null.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			output = conn.getOutputStream();
			// The body is a JSON array holding one object per map.
			JSONArray paramArr = new JSONArray();
			for (HashMap<String,String> paramObj : params) {
				paramArr.put(new JSONObject(paramObj));
			}
			output.write(paramArr.toString().getBytes());
			// The output must be closed before getInputStream reads the response; the close in
			// finally only matters when writing threw.
			output.close();
			
			InputStream input = conn.getInputStream();
			ret = CommonUtils.readStream(input);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CommonUtils.closeQuietly(output);
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		return ret;
	}
	
	public static boolean isWifiAvailable(Context context){
		boolean ret=false;
		ConnectivityManager cmanager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cmanager==null) return ret;
		// A network only has to be available, not connected, and is matched by the type name text
		// WIFI.
		NetworkInfo[] infos=cmanager.getAllNetworkInfo();
		if(infos==null) return ret;
		int size=infos.length;
		for(int i=0;i<size;i++){
			if(TextUtils.equals(infos[i].getTypeName(), "WIFI")){
				if(!infos[i].isAvailable()) continue;
				ret=true;
				break;
			}
		}
		return ret;
	}

	public static String getDeviceId(Context context) {
		String mDeviceId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		mDeviceId = "android-" + mDeviceId;
		return mDeviceId;
	}
	
	public static City getSelectedCity(Context ctx) {
		SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(ctx);
		// If nothing is stored or the stored choice equals the default sentinel, the name under
		// CITY_LOCATE is used; an empty or missing name returns null without querying RegionDao.
		String cityName = sf.getString("CITY_CHOOSE", "自动定位");
		if (TextUtils.equals(cityName, "自动定位")) {
			cityName = sf.getString("CITY_LOCATE", null);
		}
		
		City result = !TextUtils.isEmpty(cityName) ? RegionDao.queryCityByName(ctx, cityName) : null;
		return result;
	}
	
	/**
	 * 设置url中的查询参数：已存在则替换其值，否则追加（保留#后的片段）
	 */
	public static String setUrlParam(String url, String paramName, String paramValue) {
		// An empty url is returned unchanged; the value is inserted without encoding.
		if (!TextUtils.isEmpty(url)) {
			String key = paramName + "=";
			int firstQuestionMark = url.indexOf("?");
			if (firstQuestionMark < 0) {
				url = addFirstQueryParam(url, key, paramValue);
			} else {
				// Searching for &name= or ?name= after the first ? avoids matching a longer name
				// with the same ending, such as ab= when setting b=.
				int position = url.indexOf("&" + key, firstQuestionMark);
				if (position == -1) {
					position = url.indexOf("?" + key, firstQuestionMark);
				}
				
				if (position == -1) {
					url = addQueryParam(url, key, paramValue);
				} else {
					position++;
					url = replaceQueryValue(url, paramValue, position + key.length());
				}
			}
		}
		
		return url;
	}
	
	private static String addFirstQueryParam(String url, String paramName, String paramValue) {
		String fragment = null;
		StringBuilder ret = null;
		int position = url.indexOf("#");
		if (position < 0) {
			ret = new StringBuilder(url);
		} else {
			fragment = url.substring(position);
			ret = new StringBuilder(url.substring(0, position));
		}
		ret.append("?").append(paramName).append(paramValue);
		if (fragment != null) {
			ret.append(fragment);
		}
		return ret.toString();
	}
	
	private static String addQueryParam(String url, String paramName, String paramValue) {
		StringBuilder ret = null;
		String fragment = null;
		int position = url.indexOf("#");
		if (position < 0) {
			ret = new StringBuilder(url);
		} else {
			fragment = url.substring(position);
			url = url.substring(0, position);
			ret = new StringBuilder(url);
		}
		
		// Adds & only when the text does not already end in & or ?, so x? becomes x?b=3.
		if (!url.endsWith("&") && !url.endsWith("?")) {
			ret.append("&");
		}
		ret.append(paramName).append(paramValue);
		if (fragment != null) {
			ret.append(fragment);
		}
		return ret.toString();
	}
	
	private static String replaceQueryValue(String url, String newValue, int replacePos) {
		// The old value ends at the next &, else at #, else at the end of the url.
		int position = url.indexOf("&", replacePos);
		if (position == -1) {
			position = url.indexOf("#", replacePos);
		}
		
		if (position == -1) {
			position = url.length();
		}
		
		StringBuilder ret = new StringBuilder(url);
		ret = ret.replace(replacePos, position, newValue);
		return ret.toString();
	}
	
	/**
	 * 检查url是否有效
	 */
	public static boolean isValidUrl(String url) {
		boolean ret = false;
		if (!TextUtils.isEmpty(url)
				&& !url.startsWith("android.resource")
				&& !url.startsWith("content")
				&& !url.startsWith("file")) {
			try {
				@SuppressWarnings("unused")
				URL tUrl = new URL(url);
				ret = true;
			} catch (MalformedURLException e) {
			}
		}
		return ret;
	}
	
	public static boolean execCommand(String command) {
		Process process = null;
		boolean ret = false;
		try {
			// Blocks until the process exits; true means it ran to completion, whatever its exit
			// status.
			process = Runtime.getRuntime().exec(command);
			process.waitFor();
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				process.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
}
