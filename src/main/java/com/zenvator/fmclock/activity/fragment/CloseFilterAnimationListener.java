package com.zenvator.fmclock.activity.fragment;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the filter view above the alarm panel once its slide-out ends.
 */
final class CloseFilterAnimationListener implements Animation.AnimationListener {
	final SleepFragment fragment;

	CloseFilterAnimationListener(SleepFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		fragment.alarmFilterView.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
