/*
 * Lazily created singleton that maps a voice-message URL to a file already stored in a private app
 * directory, using the URL's last path segment. The lookup returns "" for an empty URL or when no
 * such file exists.
 */
package com.zenvator.fmclock.util.cache;

import android.content.Context;

import java.io.File;

public class VoiceMessageCache {
	private static VoiceMessageCache instance = null;
	private static File dir;

	private VoiceMessageCache() {

	}

	public File getDir() {
		return dir;
	}

	public String getFileName(String url) {
		return url.substring(url.lastIndexOf("/") + 1);
	}

	public static VoiceMessageCache getInstance(Context context) {
		if (instance == null) {
			instance = new VoiceMessageCache();
			// The directory comes from the first caller's context and stays fixed after that.
			dir = context.getDir("bf_voice_message", Context.MODE_PRIVATE);
		}
		return instance;
	}

	public String getVoicePath(Context context, String url) {
		String path = "";

		if (url != null && !url.equals("")) {

			String fileName = getFileName(url);
			File file = new File(dir, fileName);
			if (file.exists()) {
				path = file.getAbsolutePath();
			}
		}
		return path;
	}

}
