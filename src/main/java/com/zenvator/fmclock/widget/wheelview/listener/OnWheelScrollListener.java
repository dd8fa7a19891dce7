package com.zenvator.fmclock.widget.wheelview.listener;

import com.zenvator.fmclock.widget.wheelview.widget.WheelView;
import com.zenvator.fmclock.widget.wheelview.widget.WheelView4Sleep;

/**
 * Told when a wheel starts scrolling and when it has stopped on an item.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);

	void onScrollingStarted(WheelView4Sleep wheel);

	void onScrollingFinished(WheelView4Sleep wheel);
}
