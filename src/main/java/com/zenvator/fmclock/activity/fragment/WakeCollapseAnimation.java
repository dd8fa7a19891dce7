/*
 * Collapse animation that shrinks a view from the given height to zero while fading it out, then
 * hides it.
 */
package com.zenvator.fmclock.activity.fragment;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class WakeCollapseAnimation extends Animation {
	final WakeFragment fragment;
	private final View view;
	private final int height;

	WakeCollapseAnimation(WakeFragment fragment, View view, int height) {
		this.fragment = fragment;
		this.view = view;
		this.height = height;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// On the final frame the view is set to GONE instead of being sized to 0. For example,
		// height 200 at time 0.25 gives 200 - 50 = 150 px.
		if (interpolatedTime == 1) {
			view.setVisibility(View.GONE);
		} else {
			view.getLayoutParams().height = height - (int) (height * interpolatedTime);
			// setAlpha needs API 11, so on older devices the view only shrinks.
			if (Build.VERSION.SDK_INT >= 11)
				view.setAlpha(1 - interpolatedTime);
			view.requestLayout();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.animation.Animation#willChangeBounds()
	 */
	@Override
	public boolean willChangeBounds() {
		// Returning true tells the framework that this animation changes the view's layout bounds.
		return true;
	}
}
