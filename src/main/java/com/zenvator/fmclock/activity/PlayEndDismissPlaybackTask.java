/*
 * Calls pause() on the activity's static player, then sends empty message 1 to mainHandler; player
 * must be non-null.
 */
package com.zenvator.fmclock.activity;

class PlayEndDismissPlaybackTask implements Runnable {
	final PlayEndShowTodayActivity activity;

	PlayEndDismissPlaybackTask(PlayEndShowTodayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		PlayEndShowTodayActivity.player.pause();
		activity.mainHandler.sendEmptyMessage(1);
	}
}
