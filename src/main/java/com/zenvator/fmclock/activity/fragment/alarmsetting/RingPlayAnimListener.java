/*
 * When the ringtone section's show animation starts, this makes the section visible. It sets the
 * switch image and description from the first content item of type 1 and stops looking there. If
 * no item has type 1, the switch and description keep their current look.
 */
package com.zenvator.fmclock.activity.fragment.alarmsetting;

import android.view.View;
import android.view.animation.Animation;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.fragment.alarmsetting.list.data.AlarmItem2;

class RingPlayAnimListener implements Animation.AnimationListener {

	final AlarmSettingController owner;

	RingPlayAnimListener(AlarmSettingController alarmSettingController) {
		this.owner = alarmSettingController;
	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		owner.ringtoneArea.setVisibility(View.VISIBLE);
		AlarmItem2 ringItem;
		for (int i = 0; i < owner.contentItems.size(); i++) {
			ringItem = owner.contentItems.get(i);
			if (ringItem.type == 1) {
				owner.ringSwitch.setImageResource(ringItem.enabled ? R.drawable.settings_switch_on
						: R.drawable.settings_switch_off);
				owner.ringSwitchDes.setText(ringItem.enabled ? R.string.alarm_setting_ring_play_on
						: R.string.alarm_setting_ring_play_off);
				break;
			}
		}
	}
}
