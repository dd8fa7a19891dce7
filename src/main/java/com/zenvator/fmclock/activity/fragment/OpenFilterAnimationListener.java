package com.zenvator.fmclock.activity.fragment;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the filter view above the alarm panel as its slide-in starts.
 */
final class OpenFilterAnimationListener implements Animation.AnimationListener {
	final SleepFragment fragment;

	OpenFilterAnimationListener(SleepFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		fragment.alarmFilterView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
