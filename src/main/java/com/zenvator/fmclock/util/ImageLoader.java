/*
 * Returns drawables by URL from an in-memory map when one is present. On a miss, it hands the URL
 * to a DrawableLoadThread with a DrawableCallbackHandler built from the callback and list
 * position, then returns null, so the caller must wait for the callback. downloadDrawable performs
 * a blocking fetch and decode from a URL.
 */
package com.zenvator.fmclock.util;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {

	/**
	 * Keyed by image URL; the loader passes itself to the handler and thread it creates.
	 */
	Map<String, Drawable> cache = new HashMap<String, Drawable>();

	public Drawable loadDrawable(final int position, final String imageUrl, final ImageCallback callback) {

		// A key mapped to null counts as a miss, so the image is requested again.
		if (cache.containsKey(imageUrl)) {
			Drawable drawable = cache.get(imageUrl);
			if (drawable != null) {
				return drawable;
			}
		}
		final DrawableCallbackHandler handler = new DrawableCallbackHandler(this, callback, position);

		// A new thread starts on every miss, so two calls for the same uncached URL start two
		// loads.
		new DrawableLoadThread(this, imageUrl, handler).start();

		return null;

	}

	public static Drawable downloadDrawable(String imageUrl) {
		InputStream is = null;

		try {
			URL url = new URL(imageUrl);
			is = (InputStream) url.getContent();
			// The "src" argument is only the source name given to Drawable; fetch or decode
			// failures are printed and yield null.
			Drawable d = Drawable.createFromStream(is, "src");
			return d;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public interface ImageCallback {
		public void onImageLoaded(Drawable drawable, int position);
	}

}
