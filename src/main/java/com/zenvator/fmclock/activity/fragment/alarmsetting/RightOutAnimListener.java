/*
 * Sets AlarmSettingController's advanced area GONE when its slide-out animation ends. The start
 * and repeat callbacks do nothing.
 */
package com.zenvator.fmclock.activity.fragment.alarmsetting;

import android.view.View;
import android.view.animation.Animation;

class RightOutAnimListener implements Animation.AnimationListener {

	/**
	 * The advancedArea field is read only at animation end, so the controller must have set it by
	 * then.
	 */
	final AlarmSettingController owner;

	RightOutAnimListener(AlarmSettingController alarmSettingController) {
		this.owner = alarmSettingController;
	}

	/**
	 * Hides the advanced area once it has slid out.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		owner.advancedArea.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
