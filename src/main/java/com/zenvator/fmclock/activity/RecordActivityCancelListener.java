/*
 * Does nothing on click; pressing that button only closes the dialog, as AlertDialog buttons do by
 * default.
 */
package com.zenvator.fmclock.activity;

import android.content.DialogInterface;

class RecordActivityCancelListener implements
		android.content.DialogInterface.OnClickListener {

	final RecordForFriendActivity3_8 activity;

	RecordActivityCancelListener(
			RecordForFriendActivity3_8 record_for_friend_3_8) {
		activity = record_for_friend_3_8;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
	}
}
