/*
 * Scroll listener for the sleep time wheel. It wraps a user scroll in the fragment's initialized
 * flag and saves the alarm time once the scroll ends. Only the WheelView4Sleep callbacks act; the
 * plain WheelView callbacks do nothing.
 */
package com.zenvator.fmclock.activity.fragment;

import com.zenvator.fmclock.widget.wheelview.listener.OnWheelScrollListener;
import com.zenvator.fmclock.widget.wheelview.widget.WheelView;
import com.zenvator.fmclock.widget.wheelview.widget.WheelView4Sleep;

final class SleepWheelChangeListener implements OnWheelScrollListener {
	final SleepFragment fragment;

	SleepWheelChangeListener(SleepFragment fragment) {
		this.fragment = fragment;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zenvator.fmclock.widget.wheelview.listener.OnWheelScrollListener#onScrollingStarted
	 * (com.zenvator.fmclock.widget.wheelview.widget.WheelView)
	 */
	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zenvator.fmclock.widget.wheelview.listener.OnWheelScrollListener#onScrollingFinished
	 * (com.zenvator.fmclock.widget.wheelview.widget.WheelView)
	 */
	@Override
	public void onScrollingFinished(WheelView wheel) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zenvator.fmclock.widget.wheelview.listener.OnWheelScrollListener#onScrollingStarted
	 * (com.zenvator.fmclock.widget.wheelview.widget.WheelView4Sleep)
	 */
	@Override
	public void onScrollingStarted(WheelView4Sleep wheel) {
		// While this flag is set, the change listener skips saving, so the values passed during a
		// scroll are not written one by one.
		fragment.initialized = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zenvator.fmclock.widget.wheelview.listener.OnWheelScrollListener#onScrollingFinished
	 * (com.zenvator.fmclock.widget.wheelview.widget.WheelView4Sleep)
	 */
	@Override
	public void onScrollingFinished(WheelView4Sleep wheel) {
		// The flag is cleared before saving, so later changes made outside a scroll save again;
		// the final position is saved once here.
		fragment.initialized = false;
		fragment.saveAlarmTime();
	}
}
