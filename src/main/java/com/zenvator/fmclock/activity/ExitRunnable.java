/*
 * Blocks the thread that runs it for two seconds, so it must not run on the UI thread. An
 * interrupt ends the wait early, and exitPending is still cleared.
 */
package com.zenvator.fmclock.activity;

/**
 * SettingsActivity 再按一次退出: 等待2秒后清除 exitPending
 */
class ExitRunnable implements Runnable {

	final SettingsActivity activity;

	ExitRunnable(SettingsActivity settings_activity) {
		activity = settings_activity;
	}

	public void run() {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
		activity.exitPending = false;
	}
}
