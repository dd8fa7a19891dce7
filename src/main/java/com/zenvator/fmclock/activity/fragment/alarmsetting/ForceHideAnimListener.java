/*
 * Sets AlarmSettingController's force-ring area GONE when its hide animation ends. The start and
 * repeat callbacks do nothing.
 */
package com.zenvator.fmclock.activity.fragment.alarmsetting;

import android.view.View;
import android.view.animation.Animation;

class ForceHideAnimListener implements Animation.AnimationListener {

	/**
	 * The forceRingtoneArea field is read only at animation end, so the controller must have set
	 * it by then.
	 */
	final AlarmSettingController owner;

	ForceHideAnimListener(AlarmSettingController alarmSettingController) {
		this.owner = alarmSettingController;
	}

	/**
	 * Hides the force-ring area once it has slid out.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		owner.forceRingtoneArea.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
