/*
 * Model for a content category tag, holding one tag record's fields. One constructor gives an
 * empty record to fill in; the other builds a display-only "less" or "more" control tag.
 */
package com.zenvator.fmclock.db.content_tags;

import android.content.Context;

import com.zenvator.fmclock.R;

public class BaseTag {
	/**
	 * Column names of the tag table, in declaration order.
	 */
	public static enum columns { id, order_factor, show_name, tag_id, is_show }
	
	public int rowId = -1;//表tag的id值
	public int orderFactor = -1;//控制显示顺序的因子
	public String showName = null;//显示名称，如：热点，文化等
	public String tagId = null;//tag的id,标签的唯一标识
	public short sortState = 0;//排序状态
	public boolean isShow = false;//是否显示
	
	/**
	 * 构造用于显示的“更少”或“更多”标签。
	 * @param context 用于获取资源
	 * @param isLess true为“更少”标签，false为“更多”标签。
	 */
	public BaseTag(Context context, boolean isLess) {
		if(isLess){
			showName = context.getString(R.string.content_tag_t_less);
			tagId = "T_UP";
		}
		else {
			showName = context.getString(R.string.content_tag_t_more);
			tagId = "T_DOWN";
		}
	}
	
	/**
	 * 构造用于记录存储的标签。
	 */
	public BaseTag(){		
	}
	

}
