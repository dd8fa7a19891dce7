/*
 * Animation listener for the base settings area. If selectAllPending is set when the animation
 * starts, it deselects the first seven weekday views, refreshes the repeat label and clears the
 * period text. The area is shown either way. When the animation ends, the flag is read again to
 * decide whether ChildSelectTask runs.
 */
package com.zenvator.fmclock.activity.fragment.alarmsetting;

import android.view.View;
import android.view.animation.Animation;

class ReloadAfterAnimListener implements Animation.AnimationListener {

	final AlarmSettingController owner;

	ReloadAfterAnimListener(AlarmSettingController alarmSettingController) {
		this.owner = alarmSettingController;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (owner.selectAllPending) {
			owner.new ChildSelectTask().execute();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (owner.selectAllPending) {
			for (int i = 0; i < 7; i++) {
				owner.fragment.weekdaysLayout.getChildAt(i).setSelected(false);
			}
			owner.fragment.updateRepeatLabel();
			owner.fragment.periodToast.setText("");
		}
		owner.baseArea.setVisibility(View.VISIBLE);
	}
}
