/*
 * When the message section's show animation starts, this makes the section visible and sets its
 * switch image from the first content item of type 2. The on or off description appears only when
 * the stored user info has a USERID; otherwise the not-logged-in tip appears, while the switch
 * still follows enabled. If there is no type 2 item, only the section becomes visible.
 */
package com.zenvator.fmclock.activity.fragment.alarmsetting;

import android.view.View;
import android.view.animation.Animation;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.fragment.alarmsetting.list.data.AlarmItem2;
import com.zenvator.fmclock.util.UserInfoUtil;

class PlayStateAnimListener implements Animation.AnimationListener {

	final AlarmSettingController owner;

	PlayStateAnimListener(AlarmSettingController alarmSettingController) {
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
		owner.messageArea.setVisibility(View.VISIBLE);
		int i = 0;
		for (i = 0; i < owner.contentItems.size(); i++) {
			if (owner.contentItems.get(i).type == 2) {
				owner.messageSwitch.setImageResource(owner.contentItems.get(i).enabled ? R.drawable.settings_switch_on
						: R.drawable.settings_switch_off);
				if (UserInfoUtil.loadUserInfo(owner.fragment.getActivity()).get("USERID") != null) {
					owner.messageOnOffDes.setText(owner.contentItems.get(i).enabled ? R.string.alarm_setting_message_play_on
							: R.string.alarm_setting_message_play_off);
				} else {
					owner.messageOnOffDes.setText(R.string.alarm_settting_message_not_login_tip);
				}
				break;
			}
		}
	}
}
