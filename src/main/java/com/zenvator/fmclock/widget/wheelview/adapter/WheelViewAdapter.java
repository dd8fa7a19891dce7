package com.zenvator.fmclock.widget.wheelview.adapter;

/**
 * The items of a wheel, as text.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	String getItemText(int index);
}
