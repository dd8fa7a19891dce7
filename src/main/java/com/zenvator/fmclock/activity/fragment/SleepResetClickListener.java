/*
 * Click handler that toggles the sleep fragment's alarm by calling toggleAlarm on each click.
 */
package com.zenvator.fmclock.activity.fragment;

import android.view.View;

final class SleepResetClickListener implements View.OnClickListener {
	final SleepFragment fragment;

	SleepResetClickListener(SleepFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		fragment.toggleAlarm();
	}
}
