package com.zenvator.fmclock.util;

/**
 * The texts the catalog prefs (PLAY_CONTENT_RADIO_TEXT, PLAY_CONTENT_RADIO_SLEEP_TEXT,
 * PLAY_CONTENT_MUSIC_STUDENT_TEXT, ..._SLEEP_TEXT) fall back to while nothing has been cached from
 * the server. All are empty: the pages treat an empty catalog as "no catalog" and show their empty
 * layout, and the fetch tasks try again on their next run.
 */
public final class CatalogData {
	public static String currentUrl = "";
	public static String currentName = "";
	public static String defaultCatalogJson = "";
	public static String catalogJson = "";
	public static String studentCatalogJson = "";
}
