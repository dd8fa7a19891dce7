/*
 * Sets AlarmSettingController's base area GONE when its hide animation ends. The start and repeat
 * callbacks do nothing.
 */
package com.zenvator.fmclock.activity.fragment.alarmsetting;

import android.view.View;
import android.view.animation.Animation;

class BaseHideAnimListener implements Animation.AnimationListener {

	/**
	 * The baseArea field is read only when the animation ends, so the controller must have set it
	 * by then.
	 */
	final AlarmSettingController owner;

	BaseHideAnimListener(AlarmSettingController alarmSettingController) {
		this.owner = alarmSettingController;
	}

	/**
	 * Hides the base area once it has slid out.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		owner.baseArea.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
