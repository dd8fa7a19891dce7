/*
 * Thread tied to the activity whose run() is empty, so starting it has no effect.
 */
package com.zenvator.fmclock.activity;

class PlayEndIdleThread extends Thread {
	final PlayEndShowTodayActivity activity;

	PlayEndIdleThread(PlayEndShowTodayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
	}
}
