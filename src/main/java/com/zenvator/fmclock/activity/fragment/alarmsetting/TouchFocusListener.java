/*
 * Touch listener that asks the touched view for focus in touch mode. It returns false, so the
 * touch is not consumed and the view still handles it.
 */
package com.zenvator.fmclock.activity.fragment.alarmsetting;

import android.view.MotionEvent;
import android.view.View;

// 触摸时让控件获得焦点
class TouchFocusListener implements View.OnTouchListener {

	final AlarmSettingController owner;

	TouchFocusListener(AlarmSettingController alarmSettingController) {
		this.owner = alarmSettingController;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		v.requestFocusFromTouch();
		return false;
	}
}
