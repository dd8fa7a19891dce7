/*
 * When the weather section's show animation starts, this makes the section visible. It sets the
 * switch image and on or off description from the first content item of type 4, then stops
 * looking. If there is no type 4 item, only the section becomes visible.
 */
package com.zenvator.fmclock.activity.fragment.alarmsetting;

import android.view.View;
import android.view.animation.Animation;

import com.zenvator.fmclock.R;

class WeatherPlayAnimListener implements Animation.AnimationListener {

	final AlarmSettingController owner;

	WeatherPlayAnimListener(AlarmSettingController alarmSettingController) {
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
		owner.weatherArea.setVisibility(View.VISIBLE);
		int i = 0;
		for (i = 0; i < owner.contentItems.size(); i++) {
			if (owner.contentItems.get(i).type == 4) {
				owner.weatherSwitch.setImageResource(owner.contentItems.get(i).enabled ? R.drawable.settings_switch_on
						: R.drawable.settings_switch_off);
				owner.weatherOnOffDes.setText(owner.contentItems.get(i).enabled ? R.string.alarm_setting_weather_play_on
						: R.string.alarm_setting_weather_play_off);
				break;
			}
		}
	}
}
