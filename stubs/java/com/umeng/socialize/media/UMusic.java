// Part of the stand-in for the Umeng social SDK (old 4.x API), which no registry serves: music to
// share (its URL) with title, author and thumbnail, kept as given.
package com.umeng.socialize.media;

public class UMusic {

	private final String url;
	private String title;
	private String author;
	private UMImage thumb;

	public UMusic(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}
}
