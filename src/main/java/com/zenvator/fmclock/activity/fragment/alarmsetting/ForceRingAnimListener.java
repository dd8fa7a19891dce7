/*
 * When the force-ring section's show animation starts, this makes the section visible. It sets the
 * section's switch image and description from the first content item of type 7, and sends
 * ACTION_STOP to PlayerService2 if that item is disabled. If there is no type 7 item, only the
 * section is shown.
 */
package com.zenvator.fmclock.activity.fragment.alarmsetting;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.player.PlayerService2;

class ForceRingAnimListener implements Animation.AnimationListener {

	final AlarmSettingController owner;

	ForceRingAnimListener(AlarmSettingController alarmSettingController) {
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
		owner.forceRingtoneArea.setVisibility(View.VISIBLE);
		int i = 0;
		for (i = 0; i < owner.contentItems.size(); i++) {
			// The loop stops at the first match, so any later type 7 items are ignored.
			if (owner.contentItems.get(i).type == 7) {
				if (!owner.contentItems.get(i).enabled) {
					Intent intent = new Intent(PlayerService2.ACTION_STOP);
					owner.fragment.getActivity().startService(intent);
				}
				owner.forceWakeAudioSwitch.setImageResource(owner.contentItems.get(i).enabled ? R.drawable.settings_switch_on
						: R.drawable.settings_switch_off);
				owner.forceWakeAudioText.setText(owner.contentItems.get(i).enabled ? R.string.alarm_setting_forcering_play_on
						: R.string.alarm_setting_forcering_play_off);
				break;
			}
		}
	}
}
