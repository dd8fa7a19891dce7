/*
 * Calls play() on the activity's static player, then sends empty message 1 to mainHandler; player
 * must be non-null.
 */
package com.zenvator.fmclock.activity;

class PlayEndResumePlaybackTask implements Runnable {
	final PlayEndShowTodayActivity activity;

	PlayEndResumePlaybackTask(PlayEndShowTodayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		PlayEndShowTodayActivity.player.play();
		activity.mainHandler.sendEmptyMessage(1);
	}
}
