/*
 * Runnable that calls the sleep fragment's refresh method each time it runs.
 */
package com.zenvator.fmclock.activity.fragment;

final class SleepUpdateRunnable implements Runnable {
	final SleepFragment fragment;

	SleepUpdateRunnable(SleepFragment fragment) {
		this.fragment = fragment;
	}

	public void run() {
		fragment.refresh();
	}
}
