/*
 * Click handler that closes the sleep fragment's alarm panel each time the view is clicked.
 */
package com.zenvator.fmclock.activity.fragment;

import android.view.View;

final class SleepStartClickListener implements View.OnClickListener {
	final SleepFragment fragment;

	SleepStartClickListener(SleepFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		fragment.closeAlarmPanel();
	}
}
