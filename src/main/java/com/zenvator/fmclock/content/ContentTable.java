/*
 * Names the content table's columns; their declared order is the column order that positional
 * inserts bind to.
 */
package com.zenvator.fmclock.content;

public enum ContentTable {

	_ID, PARENT_ID, NAME, URI, ALARM_URI, CACHE_URI, ICON_URI, CURRENT_LEVEL, TOTAL_LEVEL, 
	IS_TOP, W_CELLS, H_CELLS, DOWNLOAD_ENABLED, PLAY_PERIOD, TYPE, RANDOM;

	public final static String TABLE_NAME = "ContentTable";

}
