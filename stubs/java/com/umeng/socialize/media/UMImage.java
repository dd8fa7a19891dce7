// Part of the stand-in for the Umeng social SDK (old 4.x API), which no registry serves: an image
// to share (a drawable resource) with its title and link, kept as given.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final int resourceId;
	private String title;
	private String targetUrl;

	public UMImage(Context context, int resourceId) {
		this.resourceId = resourceId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}
