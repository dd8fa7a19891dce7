/*
 * Click handler that also hands the clicked view to the alarm list adapter's openAlarmEditor; it
 * behaves the same as the other two button listeners.
 */
package com.zenvator.fmclock.activity.fragment;

import android.view.View;

final class WakeButtonClickListener2 implements View.OnClickListener {
	final WakeFragment.AlarmListAdapter handler;

	WakeButtonClickListener2(WakeFragment.AlarmListAdapter handler) {
		this.handler = handler;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		handler.openAlarmEditor(v);
	}
}
