/*
 * Groups references to the views that make up one list row, held in public fields with no logic of
 * its own.
 */
package com.zenvator.fmclock.activity.fragment.alarmsetting.list.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * List元素视图
 */
public class ItemViewHolder {
	public TextView titleView; 
	public TextView detailView;
	public View contentView;
	public View separator;
	public ImageView rightIcon;
	public ImageView leftIcon;
	public View actionView;
}
