package com.zenvator.fmclock.widget.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zenvator.fmclock.widget.wheelview.adapter.WheelViewAdapter;
import com.zenvator.fmclock.widget.wheelview.listener.OnWheelChangedListener;
import com.zenvator.fmclock.widget.wheelview.listener.OnWheelScrollListener;

/**
 * The wheel of the sleep page. Its text colours are shared by every such wheel, so the page can
 * switch them all at once (then invalidate each wheel); listeners are told through their
 * WheelView4Sleep methods.
 */
public class WheelView4Sleep extends WheelView {
	public static int dimColor = 0x99555555;
	public static int highlightColor = 0x99000000;

	public WheelView4Sleep(Context context) {
		super(context);
	}

	public WheelView4Sleep(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView4Sleep(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(WheelViewAdapter adapter) {
		setViewAdapter(adapter);
	}

	/**
	 * Scrolls to the given item in the given time.
	 */
	public void scrollToItem(int index, int time) {
		scroll(index - getCurrentItem(), time);
	}

	@Override
	void notifyChanged(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	@Override
	void notifyScrollingStarted() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	@Override
	void notifyScrollingFinished() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	@Override
	int highlightColor() {
		return highlightColor;
	}

	@Override
	int dimColor() {
		return dimColor;
	}
}
