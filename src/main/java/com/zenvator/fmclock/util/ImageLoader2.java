/*
 * Shows an image at once when a previously downloaded file decodes, otherwise asks
 * SimpleDownloader to fetch the url, passing the listener along; a static map records urls already
 * requested.
 */
package com.zenvator.fmclock.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zenvator.fmclock.download.SimpleDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class ImageLoader2 {

	private static final Map<String, Boolean> requestedUrls = new HashMap<String, Boolean>();
	
	public static void loadImage(final Context context, final ImageView view, final String url, final SimpleDownloader.Listener listener) {
		int downloading = 1;
		
		File file = SimpleDownloader.getDownloadedFile(context, url);
		if (file != null) {
			// Decoding runs on the calling thread.
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
				downloading = 0;
			}
		}
		
		Boolean requested = requestedUrls.get(url);
		// A request is made only when no decodable file exists and the url is unrecorded or
		// recorded as true.
		if (downloading != 0 && (requested == null || requested.booleanValue())) {
			SimpleDownloader.getInstance().download(context, url, "image/*",
					true, listener, true, false, SimpleDownloader.DownloadType.DEFAULT);
			requestedUrls.put(url, true);
		}
	}

}
