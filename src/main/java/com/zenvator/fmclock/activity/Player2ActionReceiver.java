/*
 * Updates PlayerActivity2 from playback broadcasts whose play-owner extra marks the alarm. Intents
 * with no action, or with another owner, are ignored.
 */
package com.zenvator.fmclock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.player.PlayerService2;

/**
 * 与闹铃播放相关的广播接收器
 */
class Player2ActionReceiver extends BroadcastReceiver {

	final PlayerActivity2 activity;

	Player2ActionReceiver(PlayerActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction() != null) {

			int playOwner = intent.getIntExtra(PlayerService2.EXTRA_PLAY_OWNER, 0);

			if (playOwner == PlayerService2.PlayOwnerType.ALARM) {
				if (intent.getAction().equals(PlayerService2.ACTION_SLEEP_CANCELLED)) {
					activity.sleepWhileButton.setText(R.string.sleep_5_mins);
					// Pending animation messages are removed and sleepCount is reset before
					// restarting, so the animation begins at its first step and only one message
					// chain runs.
					activity.handler.removeMessages(0);
					activity.sleepCount = 0;
					activity.handler.sendEmptyMessage(0);
				} else if (intent.getAction().equals(PlayerService2.ACTION_STOP_PLAY)) {
					activity.stopPlayerAndExit();
				} else if (intent.getAction().equals(PlayerService2.ACTION_SLEEP_PLAY_ITEM_CHANGED)) {
					// 无需处理
				} else if (intent.getAction().equals(PlayerService2.ACTION_FORCE_ALARM)) {
					// A forced alarm only clears the sleep label and leaves playback to other
					// code.
					activity.clearSleepLabel();
				}
			}
		}
	}
}
