/*
 * Runnable that calls the wake fragment's refresh method each time it runs.
 */
package com.zenvator.fmclock.activity.fragment;

final class WakeUpdateRunnable implements Runnable {
	final WakeFragment fragment;

	WakeUpdateRunnable(WakeFragment fragment) {
		this.fragment = fragment;
	}

	public void run() {
		fragment.refresh();
	}
}
