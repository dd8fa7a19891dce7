/*
 * Sets the SleepFragment's alarm panel GONE when its animation ends, so the hidden panel no longer
 * takes space or receives touches.
 */
package com.zenvator.fmclock.activity.fragment;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the alarm panel once its slide-out ends.
 */
final class CloseAnimationListener implements Animation.AnimationListener {
	final SleepFragment fragment;

	CloseAnimationListener(SleepFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Read from the fragment at end time, so whatever view the field holds then is hidden.
		fragment.alarmBeforeSleepLayout.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
