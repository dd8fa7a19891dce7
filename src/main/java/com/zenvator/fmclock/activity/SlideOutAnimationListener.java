/*
 * Only the end callback acts. Calling finish() there lets the slide play to the end before the
 * activity closes; the start and repeat callbacks do nothing.
 */
package com.zenvator.fmclock.activity;

import android.view.animation.Animation;

/**
 * Closes RecordForFriendActivity3_8 when its slide-out animation (after a successful upload) ends.
 */
class SlideOutAnimationListener implements Animation.AnimationListener {

	final RecordForFriendActivity3_8 activity;

	SlideOutAnimationListener(RecordForFriendActivity3_8 activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.finish();
	}
}
