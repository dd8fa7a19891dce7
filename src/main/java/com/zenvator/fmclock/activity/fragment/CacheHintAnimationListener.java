/*
 * Sets the cache hint view GONE when its disappear animation ends, for whichever of the two
 * content fragments passed itself in.
 */
package com.zenvator.fmclock.activity.fragment;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the cache hint once its disappear animation ends. Both content panels use it.
 */
final class CacheHintAnimationListener implements Animation.AnimationListener {
	/**
	 * Read from the fragment once, at construction, so the fragment's field must already hold the
	 * hint view when this listener is made.
	 */
	private final View hintView;

	CacheHintAnimationListener(PlayContentSubFragment fragment) {
		this.hintView = fragment.cacheHint;
	}

	CacheHintAnimationListener(CustomPlayContentSubFragment fragment) {
		this.hintView = fragment.cacheHintView;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		hintView.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
