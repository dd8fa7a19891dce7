/*
 * Change listener for the sleep time wheel. It saves the alarm time on each WheelView4Sleep value
 * change, except while a scroll is in progress; plain WheelView changes are ignored.
 */
package com.zenvator.fmclock.activity.fragment;

import com.zenvator.fmclock.widget.wheelview.listener.OnWheelChangedListener;
import com.zenvator.fmclock.widget.wheelview.widget.WheelView;
import com.zenvator.fmclock.widget.wheelview.widget.WheelView4Sleep;

final class SleepWheelScrollListener implements OnWheelChangedListener {
	final SleepFragment fragment;

	SleepWheelScrollListener(SleepFragment fragment) {
		this.fragment = fragment;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zenvator.fmclock.widget.wheelview.listener.OnWheelChangedListener#onChanged
	 * (com.zenvator.fmclock.widget.wheelview.widget.WheelView, int, int)
	 */
	@Override
	public void onChanged(WheelView wheelVew, int oldValue, int newValue) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zenvator.fmclock.widget.wheelview.listener.OnWheelChangedListener#onChanged
	 * (com.zenvator.fmclock.widget.wheelview.widget.WheelView4Sleep, int, int)
	 */
	@Override
	public void onChanged(WheelView4Sleep wheelVew, int oldValue, int newValue) {
		// The scroll listener raises initialized during a drag and saves once when the drag ends;
		// this branch covers changes made outside a scroll.
		if (!fragment.initialized) {
			fragment.saveAlarmTime();
		}
	}
}
