/*
 * Hot tag record: a BaseTag plus a begin and an end time, both -1 until set.
 */
package com.zenvator.fmclock.db.content_tags;

public class HotTag extends BaseTag {
	
	public static enum columns { id, order_factor, show_name, tag_id, is_show, begin_time, end_time }
	
	public static String hotTagKey = "CONTENT_HOT_TAG";
	
	public long beginTime = -1;
	public long endTime = -1;
	
	public HotTag(){
		super();
	}
	
}
