package com.zenvator.fmclock.activity.fragment;

import android.view.animation.Animation;

/**
 * The blur view is made visible before it slides in, and fillAfter keeps it in place, so no
 * callback acts.
 */
final class SlideInTopListener implements Animation.AnimationListener {
	final AlarmSettingsFragment fragment;

	SlideInTopListener(AlarmSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
