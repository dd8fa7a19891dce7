package com.zenvator.fmclock.activity.fragment;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the ring board once it has slid out to the bottom.
 */
final class SlideOutBottomListener implements Animation.AnimationListener {
	final AlarmSettingsFragment fragment;

	SlideOutBottomListener(AlarmSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		fragment.ringSelectOptView.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
