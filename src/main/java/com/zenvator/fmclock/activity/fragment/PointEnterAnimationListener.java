/*
 * Animation listener that keeps its owning PointEnterFragmentChild, a fromEnter flag and the
 * animated view, all fixed at construction. The three callbacks receive the Animation, and only
 * onAnimationStart looks at the flag; none of them changes the owner or the view.
 */
package com.zenvator.fmclock.activity.fragment;

import android.view.View;
import android.view.animation.Animation;

class PointEnterAnimationListener implements
	Animation.AnimationListener {
		final PointEnterFragmentChild owner;
		
		private final boolean fromEnter;
		
		private final View animatedView;
		
		PointEnterAnimationListener(final PointEnterFragmentChild owner, final boolean fromEnter, final View animatedView
				) {
			this.owner = owner;
			this.fromEnter = fromEnter;
			this.animatedView = animatedView;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			if (fromEnter) {
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			
		}
		
	}
