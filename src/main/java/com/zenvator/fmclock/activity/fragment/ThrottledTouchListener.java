/*
 * Blocks touches on an uneditable alarm and limits its warning toast to one per 3 seconds.
 * Returning true consumes every event, so the view never acts on the touch.
 */
package com.zenvator.fmclock.activity.fragment;

import android.view.MotionEvent;
import android.view.View;

class ThrottledTouchListener implements View.OnTouchListener {

	final AlarmSettingsFragment fragment;
	private long lastTouchTime = 0;

	ThrottledTouchListener(AlarmSettingsFragment fragment) {
		this.fragment = fragment;

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			final long now = System.currentTimeMillis();
			// lastTouchTime starts at 0, so the first press always shows the toast.
			if (now - lastTouchTime > 3000L) {
				fragment.alarmSettingsPresenter.showCannotEditToast();
				lastTouchTime = now;
			}
		}
		return true;
	}
}
