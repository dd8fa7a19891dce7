/*
 * Serves a fixed array as wheel items; the count is the array's length and index i returns element
 * i.
 */
package com.zenvator.fmclock.widget.wheelview.adapter;

/**
 * The given strings, in order.
 */
public class StringWheelAdapter implements WheelViewAdapter {
	private final String[] items;

	public StringWheelAdapter(String[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItemText(int index) {
		return items[index];
	}
}
