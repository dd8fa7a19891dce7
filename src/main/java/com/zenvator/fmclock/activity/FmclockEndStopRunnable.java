/*
 * When run, pauses the static musicPlayer shared through FmclockEndPlayActivity, on whatever
 * thread executes it.
 */
package com.zenvator.fmclock.activity;

class FmclockEndStopRunnable implements Runnable {

	final FmclockEndPlayActivity.PlayerClickListener controller;

	FmclockEndStopRunnable(FmclockEndPlayActivity.PlayerClickListener playerclicklistener) {
		controller = playerclicklistener;
	}

	public void run() {
		FmclockEndPlayActivity.musicPlayer.pause();
	}
}
