/*
 * Finishes the UpdateActivity when its dialog button is clicked; the button index is ignored.
 */
package com.zenvator.fmclock.activity;

import android.content.DialogInterface;

class UpdateCancelListener implements
		android.content.DialogInterface.OnClickListener {

	final UpdateActivity activity;

	UpdateCancelListener(com.zenvator.fmclock.activity.UpdateActivity updateactivity) {
		activity = updateactivity;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		activity.finish();
	}
}
