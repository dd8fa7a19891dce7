/*
 * BaseAdapter that adds per-position swipe flags and item removal, used by the swipe containers.
 */
package com.zenvator.fmclock.widget;

import android.widget.BaseAdapter;

public abstract class SwipeAdapter extends BaseAdapter {
	public abstract int getSwipeFlags(int position);
	protected abstract int removeItem(int position);
}
