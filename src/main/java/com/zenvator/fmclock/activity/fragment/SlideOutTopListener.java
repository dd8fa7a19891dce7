package com.zenvator.fmclock.activity.fragment;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the blur view once it has slid out to the top.
 */
final class SlideOutTopListener implements Animation.AnimationListener {
	final AlarmSettingsFragment fragment;

	SlideOutTopListener(AlarmSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		fragment.blurView.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
