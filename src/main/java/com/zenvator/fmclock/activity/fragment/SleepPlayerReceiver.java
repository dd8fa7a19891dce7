/*
 * Broadcast receiver that routes the player service's sleep broadcasts to the sleep fragment.
 * These cover buffering progress, played-minute counts, item title changes, stop, end of buffering
 * and pause toggles. It ignores a broadcast with no action, or one whose play-owner extra is not
 * the player type; a missing owner extra reads as 0.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvator.fmclock.player.PlayerService2;

final class SleepPlayerReceiver extends BroadcastReceiver {
	final SleepFragment fragment;

	SleepPlayerReceiver(SleepFragment fragment) {
		this.fragment = fragment;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context ctx, Intent intent) {
		if (intent.getAction() == null) {
			return;
		}
		String action = intent.getAction();
		int playOwner = intent.getIntExtra(PlayerService2.EXTRA_PLAY_OWNER, 0);
		if (playOwner != PlayerService2.PlayOwnerType.PLAYER) {
			return;
		}

		if (action.equals(PlayerService2.ACTION_SLEEP_BUFFERING)) {
			int progress = intent.getIntExtra("progress", 0);
			fragment.updateProgress(progress);
		} else if (action.equals(PlayerService2.ACTION_SLEEP_PLAY_COUNTING)) {
			int seconds = PlayerService2.PlayerState.totalSeconds;
			// Seconds are rounded up to whole minutes: 61 s gives 1 + 1 = 2, 120 s gives 2, and 0
			// s gives 0.
			fragment.setPlayMinutes((seconds / 60) + (seconds % 60 != 0 ? 1 : 0));
		} else if (action.equals(PlayerService2.ACTION_SLEEP_PLAY_ITEM_CHANGED)) {
			fragment.playNameText.setText(PlayerService2.PlayerState.currentTitle);
			int seconds = PlayerService2.PlayerState.totalSeconds;
			fragment.setPlayMinutes((seconds / 60) + (seconds % 60 != 0 ? 1 : 0));
		} else if (action.equals(PlayerService2.ACTION_STOP_PLAY)) {
			fragment.resetPlayState();
		} else if (action.equals(PlayerService2.ACTION_SLEEP_NO_BUFFERING)) {
			// Buffering has ended, so progress is set to full before the play state is refreshed.
			fragment.updateProgress(100);
			fragment.updatePlayState();
		} else if (action.equals(PlayerService2.ACTION_PAUSE_OR_NOT)) {
			fragment.updatePlayState();
		}
	}
}
