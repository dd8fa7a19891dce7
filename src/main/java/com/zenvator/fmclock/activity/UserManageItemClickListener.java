/*
 * Maps list positions to actions: 0 opens EditPwdActivity, 1 opens DelUserActivity and 2 shows the
 * logout dialog. Any other position is ignored, and the row id is not used.
 */
package com.zenvator.fmclock.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class UserManageItemClickListener implements AdapterView.OnItemClickListener {

	final UserManageActivity activity;

	UserManageItemClickListener(UserManageActivity user_manage_activity) {
		activity = user_manage_activity;
	}

	public void onItemClick(AdapterView<?> adapterview, View view, int i,
			long l) {
		if (i == 0)
			activity.startActivity(new Intent(activity, EditPwdActivity.class));
		else if (i == 1)
			activity.startActivity(new Intent(activity, DelUserActivity.class));
		else if (i == 2)
			activity.showLogoutDialog();
	}
}
