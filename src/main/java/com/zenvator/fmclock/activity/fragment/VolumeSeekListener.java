/*
 * Maps the seek bar position to a value from 5 to 20 and shows it in durationText, for user drags
 * only.
 */
package com.zenvator.fmclock.activity.fragment;

import android.widget.SeekBar;

class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

	final AlarmSettingsFragment fragment;

	VolumeSeekListener(AlarmSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			// 从5到20之间线性增长
			int toSet = 5 + 15 * progress / seekBar.getMax();

			// The value uses integer math: with max 100 and progress 50 it is 5 + 750 / 100 = 12,
			// progress 0 gives 5, and full progress gives 20.
			fragment.durationText.setText(toSet + "");
		}
	}
}// OnSeekBarChangeListener()
