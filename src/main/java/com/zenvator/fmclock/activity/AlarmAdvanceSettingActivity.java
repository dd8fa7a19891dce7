/*
 * Shows the advanced alarm settings screen by inflating its layout, with no further logic.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zenvator.fmclock.R;

public class AlarmAdvanceSettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_advance_setting);
	}
}
