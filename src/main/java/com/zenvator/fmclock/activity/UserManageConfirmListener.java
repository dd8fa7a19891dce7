/*
 * On confirm, runs LogoutTask with openId when AppConfig reports a network. Otherwise it shows the
 * network-failure toast with duration 0, which is Toast.LENGTH_SHORT.
 */
package com.zenvator.fmclock.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.util.AppConfig;

class UserManageConfirmListener implements DialogInterface.OnClickListener {

	final UserManageActivity activity;

	UserManageConfirmListener(UserManageActivity user_manage_activity) {
		activity = user_manage_activity;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		if (AppConfig.networkAvailable)
			activity.new LogoutTask(activity).execute(new String[] {
				AppConfig.openId
			});
		else
			Toast.makeText(activity.getApplicationContext(),
					R.string.net_conn_fail, 0).show();
	}
}
