package com.zenvator.fmclock.activity.fragment;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the source control while the panel grows out of it. The control is null when the panel
 * was opened without one.
 */
class PointEnterFragmentAnimationListener implements
	Animation.AnimationListener {
		final PointEnterFragment owner;
		
		private final boolean fromEnter;
		
		private final View animatedView;
		
		PointEnterFragmentAnimationListener(final PointEnterFragment owner, final boolean fromEnter, final View animatedView
				) {
			this.owner = owner;
			this.fromEnter = fromEnter;
			this.animatedView = animatedView;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			if (fromEnter && animatedView != null) {
				animatedView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			
		}
		
	}
