/*
 * Finds the stored user's avatar file by taking the file name from the AVATAR URL in shared
 * preferences and scanning a private directory for a file of that name. It returns "" when there
 * is no URL, no match, or any exception.
 */
package com.zenvator.fmclock.util.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class UserAvatarLocator {
	
	public static String findAvatarPath(Context context){
		String avatarPath = "";
		try {
			File dir = context.getDir("bf_user_logo_avatar", Context.MODE_PRIVATE);
			SharedPreferences reader = context.getSharedPreferences("bed_friend_user_info_file", 0);
			String avatar = reader.getString("AVATAR", null);
			if (avatar != null) {
				
				// listFiles can return null, and the resulting exception is caught, giving "".
				File[] files = dir.listFiles();
				String fileName = avatar.substring(avatar.lastIndexOf("/") + 1);
				
				for (int i = 0; i < files.length; i++){
					if (files[i].getName().equals(fileName)) {
						avatarPath = files[i].getAbsolutePath();
						break;
					}
				}
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return avatarPath;
		
	}

}
