/*
 * Any click on the view it is attached to calls exitApp on the user management activity.
 */
package com.zenvator.fmclock.activity;

import android.view.View;

class UserManageClickListener implements android.view.View.OnClickListener {

	final UserManageActivity activity;

	UserManageClickListener(UserManageActivity user_manage_activity) {
		activity = user_manage_activity;
	}

	public void onClick(View view) {
		activity.exitApp();
	}
}
