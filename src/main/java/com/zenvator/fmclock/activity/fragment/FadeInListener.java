/*
 * Makes the settings fragment's guide page visible the moment its fade-in starts, so the page is
 * drawn for the whole animation.
 */
package com.zenvator.fmclock.activity.fragment;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the share guide page as it fades in.
 */
final class FadeInListener implements Animation.AnimationListener {
	final AlarmSettingsFragment fragment;

	FadeInListener(AlarmSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Set at the start rather than the end, because a GONE view would not show the fade at
		// all.
		fragment.guidePageLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
