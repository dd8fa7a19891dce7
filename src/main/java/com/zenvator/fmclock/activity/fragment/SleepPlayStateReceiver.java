/*
 * Broadcast receiver that keeps the sleep play button's image in step with the shared player
 * state. It acts only when the player-type owner holds playback: a paused player shows the play
 * image, otherwise the pause image.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.player.PlayerService2;

final class SleepPlayStateReceiver extends BroadcastReceiver {
	final SleepFragment fragment;

	SleepPlayStateReceiver(SleepFragment fragment) {
		this.fragment = fragment;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context arg0, Intent arg1) {
		if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.PLAYER)) {
			if (PlayerService2.PlayerState.isPaused) {
				fragment.playButton.setImageResource(R.drawable.home_sleep_play_btn);
			} else {
				fragment.playButton.setImageResource(R.drawable.home_sleep_pause_btn);
			}
		}
	}
}
