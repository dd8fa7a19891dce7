/*
 * Sets AlarmSettingController's message area GONE when its hide animation ends. The start and
 * repeat callbacks do nothing.
 */
package com.zenvator.fmclock.activity.fragment.alarmsetting;

import android.view.View;
import android.view.animation.Animation;

class MessageHideAnimListener implements Animation.AnimationListener {

	/**
	 * The messageArea field is read only at animation end, so the controller must have set it by
	 * then.
	 */
	final AlarmSettingController owner;

	MessageHideAnimListener(AlarmSettingController alarmSettingController) {
		this.owner = alarmSettingController;
	}

	/**
	 * Hides the message area once it has slid out.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		owner.messageArea.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
