/*
 * Confirm listener on the buddy details screen. It shows the loading dialog and builds a
 * FriendOperate request with operate_type 4 and an empty remark for the saved user and this buddy.
 * FriendOperateRunnable then sends it on a new thread and reports back to the activity's handler
 * as what 0 or 1.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.zenvator.fmclock.util.AppConfig;

class FriendOperateDialogListener implements DialogInterface.OnClickListener {
	final BedFriendBuddyDetailsActivity activity;

	FriendOperateDialogListener(BedFriendBuddyDetailsActivity bedfriendbuddydetailsactivity) {
		this.activity = bedfriendbuddydetailsactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.loadingDialog.show();
		SharedPreferences sharedPreferences = activity.getSharedPreferences(AppConfig.configFileName,Context.MODE_PRIVATE);
		// The user id is read from the app's private preferences under USERID; when it is absent,
		// an empty fmnumber is sent.
		String userId = sharedPreferences.getString("USERID", "");
		String remarkString="";
		StringBuffer operSb = new StringBuffer();
		
		operSb.append("{").append("\"interfaceName\":\"FriendOperate\",").append("\"parameter\":{").append("\"fmnumber\":\"")
		.append(userId).append("\",").append("\"friend_fmnumber\":\"")
		.append(activity.buddy.fmNumber).append("\",")
		.append("\"operate_type\":")
		.append("4")
		.append(",")
		.append("\"remark\":")
		.append("\"").append(remarkString).append("\"")
		.append("}}");
		
		final String params = operSb.toString();
		// The HTTP call runs on its own thread so the UI thread does not block on the network.
		new Thread(new FriendOperateRunnable(this, params)).start();
	}
}
