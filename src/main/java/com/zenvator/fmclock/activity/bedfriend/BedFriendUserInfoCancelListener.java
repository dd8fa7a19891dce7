/*
 * Dialog button handler whose click does nothing beyond the dialog's own default handling.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.DialogInterface;

//取消提示框
class BedFriendUserInfoCancelListener implements
		android.content.DialogInterface.OnClickListener {
	BedFriendUserInfoActivity a;

	BedFriendUserInfoCancelListener(BedFriendUserInfoActivity a) {
		this.a = a;
	}

	@Override
	public void onClick(DialogInterface i, int which) {
	}
}
