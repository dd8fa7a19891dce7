/*
 * Reads and writes the stored user profile as a string map backed by SharedPreferences.
 * loadUserInfo fills one entry for each of eight keys. It turns a blank user name, "0" for Sina or
 * QQ, and "N" for SETPWD into null, and it resolves the avatar URL to a file in the private avatar
 * directory. saveUserInfo writes a map to the file named by AccountRequestTask.userInfoFileName,
 * removing keys whose value is null.
 */
package com.zenvator.fmclock.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvator.fmclock.update.AccountRequestTask;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UserInfoUtil {

	/**
	 * Any exception is printed and the map filled so far is returned, so later keys may be missing
	 * rather than null.
	 */
	public static Map<String, String> loadUserInfo(Context context) {

		Map<String, String> info = new HashMap<String, String>();
		try {

			String userAvatarDirName = "bf_user_logo_avatar";
			File fileDir = context.getDir(userAvatarDirName, Context.MODE_PRIVATE);

			SharedPreferences preferences = context.getSharedPreferences("bed_friend_user_info_file", Context.MODE_PRIVATE);
			String avatar = preferences.getString("AVATAR", null);

			if (avatar != null) {

				File[] fileList = fileDir.listFiles();
				// Only the last path segment is matched; a URL ending in /img/u42.png looks for a
				// local file named u42.png.
				String avatarLocalPath = avatar.substring(avatar.lastIndexOf("/") + 1);
				String localFileName = "";

				for (int i = 0; i < fileList.length; i++) {

					File file = fileList[i];
					String fileName = file.getName();

					if (fileName.equals(avatarLocalPath)) {
						localFileName = file.getAbsolutePath();
						break;
					}
				}

				// AVATAR holds an absolute local path only when a matching file exists; otherwise
				// it is null.
				if (!localFileName.equals("")) {

					info.put("AVATAR", localFileName);
				} else
					info.put("AVATAR", null);

			} else
				info.put("AVATAR", null);

			String nickName = preferences.getString("NICKNAME", null);
			info.put("NICKNAME", nickName);

			String userName = preferences.getString("USERNAME", null);
			if (userName != null) {
				// A user name of only whitespace is stored as null.
				if (userName.trim().equals(""))
					info.put("USERNAME", null);
				else
					info.put("USERNAME", userName);
			} else
				info.put("USERNAME", null);

			String userId = preferences.getString("USERID", null);
			info.put("USERID", userId);

			String sina = preferences.getString("PLATFORM_SINA", null);
			if (sina != null) {
				// "0" becomes null for Sina, and the same rule applies to QQ below.
				if (sina.equals("0"))
					info.put("PLATFORM_SINA", null);
				else
					info.put("PLATFORM_SINA", sina);
			} else
				info.put("PLATFORM_SINA", null);

			String qq = preferences.getString("PLATFORM_QQ", null);
			if (qq != null) {
				if (qq.equals("0"))
					info.put("PLATFORM_QQ", null);
				else
					info.put("PLATFORM_QQ", qq);
			} else
				info.put("PLATFORM_QQ", null);

			String wechat = preferences.getString("PLATFORM_WEIXIN", null);
			if (wechat != null) {
				// Unlike Sina and QQ, both branches keep the stored value, so "0" passes through
				// unchanged.
				if (wechat.equals("0")) {
					info.put("PLATFORM_WEIXIN", wechat);
				} else
					info.put("PLATFORM_WEIXIN", wechat);
			} else
				info.put("PLATFORM_WEIXIN", null);

			String setPwd = preferences.getString("SETPWD", null);
			if (setPwd != null) {
				// "N" in either case becomes null; any other value is kept.
				if (setPwd.equalsIgnoreCase("N"))
					info.put("SETPWD", null);
				else
					info.put("SETPWD", setPwd);
			} else
				info.put("SETPWD", null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	public static void saveUserInfo(Context context, Map<String, String> info) {
		Iterator<Map.Entry<String, String>> iterator = info.entrySet().iterator();
		SharedPreferences.Editor editor = context.getSharedPreferences(AccountRequestTask.userInfoFileName,
				Context.MODE_PRIVATE).edit();
		// Processes every entry; a null value deletes its key, so saving a map from loadUserInfo
		// removes each key that was mapped to null.
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			String key = entry.getKey();
			String value = entry.getValue();

			if (value == null) {
				editor.remove(key);
			} else
				editor.putString(key, value);

		}
		// commit writes all queued changes synchronously before returning.
		editor.commit();

	}

}
