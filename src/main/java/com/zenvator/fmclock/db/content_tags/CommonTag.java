/*
 * Tag type for regular tags, built by TagStore from the "routine" list.
 */
package com.zenvator.fmclock.db.content_tags;

public class CommonTag extends BaseTag {
	
	public static enum columns { id, order_factor, show_name, tag_id, is_show }
	
	public static String commonTagKey = "CONTENT_COMMON_TAG";
	
	public CommonTag(){
		super();
	}
	
}
