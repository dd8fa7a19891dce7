/*
 * On a dialog button click, whichever button it is, calls updateStartFrontService(false) on the
 * settings activity.
 */
package com.zenvator.fmclock.activity;

import android.content.DialogInterface;

class SettingsDisableListener implements
		android.content.DialogInterface.OnClickListener {

	final SettingsActivity activity;

	SettingsDisableListener(SettingsActivity settings_activity) {
		activity = settings_activity;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		activity.updateStartFrontService(false);
	}
}
