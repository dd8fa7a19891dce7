/*
 * Sleeps two seconds on whichever thread runs it, so it belongs off the UI thread. If interrupted,
 * it stops waiting at once and still clears exitPending.
 */
package com.zenvator.fmclock.activity;

/**
 * FmclockSecretaryActivity 再按一次退出: 等待2秒后清除 exitPending
 */
class ExitTimerTask implements Runnable {

	final FmclockSecretaryActivity activity;

	ExitTimerTask(FmclockSecretaryActivity secretary_activity) {
		activity = secretary_activity;
	}

	public void run() {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
		activity.exitPending = false;
	}
}
