/*
 * Animation listener for the slider that folds and unfolds the list. When the animation ends, it
 * clears the fragment's isAnimating flag and relabels the slider to match the list's final
 * visibility.
 */
package com.zenvator.fmclock.activity.fragment;

import android.view.View;
import android.view.animation.Animation;

import com.zenvator.fmclock.R;

final class RingRecordUnfoldAnimationListener implements Animation.AnimationListener {
	final RingRecordFragment fragment;

	RingRecordUnfoldAnimationListener(RingRecordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		fragment.isAnimating = false;
		// A visible list gets the dialogue label with an up arrow; a hidden list gets the list
		// label with a down arrow.
		if (fragment.listView.getVisibility() == View.VISIBLE) {
			fragment.sliderView.setText(R.string.ring_record_unfold_dialogue);
			fragment.sliderView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.arrow_up,
					0, 0);
		} else {
			fragment.sliderView.setText(R.string.ring_record_unfold_list);
			fragment.sliderView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.arrow_down,
					0, 0);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
