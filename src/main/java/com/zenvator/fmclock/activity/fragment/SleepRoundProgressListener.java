/*
 * Maps the round progress bar to a sleep length of 1 to 30 minutes, shown as text and stored as
 * the player's default seconds.
 */
package com.zenvator.fmclock.activity.fragment;

import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.widget.RoundProgressBar;

final class SleepRoundProgressListener implements RoundProgressBar.OnProgressChangeListener {
	final SleepFragment fragment;

	SleepRoundProgressListener(SleepFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(int angle, int currentProgress, int maxProgress) {
		// For example, progress 50 of 100 gives round(14.5 + 1) = 16 minutes.
		int minutes = Math.round(29f * currentProgress / maxProgress + 1f);
		fragment.playTimeText.setText("" + minutes);
		if (fragment.getActivity() != null) {
			// The stored value is only updated while the fragment is attached to an activity.
			PlayerService2.defaultPlaySeconds = minutes * 60;
		}
	}

}
