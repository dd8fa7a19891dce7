/*
 * Finishes the UpdateActivity when its dialog button is clicked, whichever button it is.
 */
package com.zenvator.fmclock.activity;

import android.content.DialogInterface;

class UpdateFinishListener implements
		android.content.DialogInterface.OnClickListener {

	final UpdateActivity activity;

	UpdateFinishListener(UpdateActivity update_activity) {
		activity = update_activity;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		activity.finish();
	}
}
