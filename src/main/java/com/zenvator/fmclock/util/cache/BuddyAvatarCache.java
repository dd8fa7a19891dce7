/*
 * Lazily created singleton that maps a buddy's avatar URL to a file already downloaded into a
 * private app directory. The file name is the URL's last path segment, and the lookup returns ""
 * when the URL is empty or nothing is stored.
 */
package com.zenvator.fmclock.util.cache;

import android.content.Context;

import java.io.File;

public class BuddyAvatarCache {
	private static BuddyAvatarCache instance = null;
	private static File dir;

	private BuddyAvatarCache() {

	}

	public File getDir() {
		return this.dir;
	}

	/**
	 * "a/b/c.png" gives "c.png"; a string without "/" is returned whole.
	 */
	public String getFileName(String url) {
		return url.substring(url.lastIndexOf("/") + 1);
	}

	public static BuddyAvatarCache getInstance(Context context) {
		if (instance == null) {
			instance = new BuddyAvatarCache();
			// The directory is fixed by the context passed in the first call; later contexts are
			// ignored.
			dir = context.getDir("bf_buddies_avatars", Context.MODE_PRIVATE);
		}
		return instance;
	}

	public String getAvatarPath(Context context, String headImage) {
		String path = "";

		if (headImage != null && !headImage.equals("")) {
			
			String fileName = getFileName(headImage);
			File file = new File(dir, fileName);
			if (file.exists()) {
				path = file.getAbsolutePath();
			}
		}
		return path;
	}

}
