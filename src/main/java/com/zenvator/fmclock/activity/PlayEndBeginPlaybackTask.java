package com.zenvator.fmclock.activity;

/**
 * Calls play() on the activity's static player, then sends empty message 1 to mainHandler; player
 * must be non-null.
 */
class PlayEndBeginPlaybackTask implements Runnable {
	final PlayEndShowTodayActivity activity;

	PlayEndBeginPlaybackTask(PlayEndShowTodayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		PlayEndShowTodayActivity.player.play();
		activity.mainHandler.sendEmptyMessage(1);
	}
}
