/*
 * Closes the dialog that delivered the click and does nothing else.
 */
package com.zenvator.fmclock.activity;

import android.content.DialogInterface;

class UserManageDismissListener implements DialogInterface.OnClickListener {

	final UserManageActivity activity;

	UserManageDismissListener(UserManageActivity user_manage_activity) {
		activity = user_manage_activity;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
	}
}
