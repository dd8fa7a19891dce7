/*
 * Scrolls the settings scroll view smoothly to the top when a message with what 0 arrives; other
 * what values are ignored.
 */
package com.zenvator.fmclock.activity.fragment.alarmsetting;

import android.os.Handler;
import android.os.Message;

class ScrollTopHandler extends Handler {

	final AlarmSettingController owner;

	ScrollTopHandler(AlarmSettingController alarmSettingController) {
		this.owner = alarmSettingController;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			owner.scrollView.smoothScrollTo(0, 0);
			break;
		}
	}
}
