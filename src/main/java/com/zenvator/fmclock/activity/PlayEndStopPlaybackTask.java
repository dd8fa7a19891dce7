/*
 * Calls pause() on the activity's static player, then sends empty message 1 to mainHandler; player
 * must be non-null.
 */
package com.zenvator.fmclock.activity;

class PlayEndStopPlaybackTask implements Runnable {
	final PlayEndShowTodayActivity activity;

	PlayEndStopPlaybackTask(PlayEndShowTodayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		PlayEndShowTodayActivity.player.pause();
		activity.mainHandler.sendEmptyMessage(1);
	}
}
