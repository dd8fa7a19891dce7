/*
 * Sets the settings fragment's guide page GONE once its fade-out ends; until then it stays visible
 * so the fade can be seen.
 */
package com.zenvator.fmclock.activity.fragment;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the share guide page once it has faded out.
 */
final class FadeOutListener implements Animation.AnimationListener {
	final AlarmSettingsFragment fragment;

	FadeOutListener(AlarmSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The field is read when the animation ends, so it must still hold the guide page view at
		// that time.
		fragment.guidePageLayout.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
