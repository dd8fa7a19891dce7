package com.zenvator.fmclock.db.ad;

/**
 * One ad page: its id, the image file to show and the link opened on a click.
 */
public class AdItem {
	public String adId;
	public String imagePath;
	public String linkUrl;
}
