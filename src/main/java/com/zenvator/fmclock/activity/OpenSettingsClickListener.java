/*
 * Dialog button handler that marks the static left-navigator menu flag as closed and then opens
 * SettingsActivity, with the intent limited to this app's package.
 */
package com.zenvator.fmclock.activity;

import android.content.DialogInterface;
import android.content.Intent;

class OpenSettingsClickListener implements DialogInterface.OnClickListener {
	final ListenUrTravelActivity activity;

	OpenSettingsClickListener(ListenUrTravelActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		LeftNavigator.isMenuOpen = false;
		Intent sIntent = new Intent(activity, SettingsActivity.class);
		sIntent.setPackage("com.zenvator.fmclock");
		activity.startActivity(sIntent);
	}
}
