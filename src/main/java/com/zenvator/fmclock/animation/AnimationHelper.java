package com.zenvator.fmclock.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades views in and out.
 */
public class AnimationHelper {

	/**
	 * Makes the view visible and fades it in over duration ms, after startOffset ms.
	 */
	public void showAnimated(View view, int duration, int startOffset) {
		view.setVisibility(View.VISIBLE);
		view.startAnimation(fade(0f, 1f, duration, startOffset));
	}

	/**
	 * Fades the view out over duration ms, after startOffset ms, then sets it GONE.
	 */
	public void hideAnimated(final View view, int duration, int startOffset) {
		Animation animation = fade(1f, 0f, duration, startOffset);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});
		view.startAnimation(animation);
	}

	private static Animation fade(float from, float to, int duration, int startOffset) {
		Animation animation = new AlphaAnimation(from, to);
		animation.setDuration(duration);
		animation.setStartOffset(startOffset);
		return animation;
	}
}
