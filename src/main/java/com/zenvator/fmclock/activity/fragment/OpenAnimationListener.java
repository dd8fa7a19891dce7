/*
 * Makes the SleepFragment's alarm panel visible when its animation starts; CloseAnimationListener
 * is the matching listener that hides it.
 */
package com.zenvator.fmclock.activity.fragment;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the alarm panel as its slide-in starts.
 */
final class OpenAnimationListener implements Animation.AnimationListener {
	final SleepFragment fragment;

	OpenAnimationListener(SleepFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Set at the start, so the panel is drawn throughout its slide-in rather than appearing
		// only when the slide ends.
		fragment.alarmBeforeSleepLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
