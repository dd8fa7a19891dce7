/*
 * When run, starts playback on the static musicPlayer shared through FmclockEndPlayActivity, on
 * whatever thread executes it.
 */
package com.zenvator.fmclock.activity;

class FmclockEndStartRunnable implements Runnable {

	final FmclockEndPlayActivity.PlayerClickListener controller;

	FmclockEndStartRunnable(FmclockEndPlayActivity.PlayerClickListener playerclicklistener) {
		controller = playerclicklistener;
	}

	public void run() {
		FmclockEndPlayActivity.musicPlayer.play();
	}
}
