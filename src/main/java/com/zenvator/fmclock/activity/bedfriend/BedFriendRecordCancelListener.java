/*
 * Dialog button handler whose click does nothing, so the activity's recorder and recording state
 * are left as they were.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.DialogInterface;

//继续录音
class BedFriendRecordCancelListener implements
		android.content.DialogInterface.OnClickListener {
	BedFriendRecordActivity activity;

	BedFriendRecordCancelListener(BedFriendRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface i, int which) {
	}
}
