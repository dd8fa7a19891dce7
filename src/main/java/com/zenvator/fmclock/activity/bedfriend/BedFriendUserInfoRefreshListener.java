package com.zenvator.fmclock.activity.bedfriend;

import android.content.DialogInterface;

import com.zenvator.fmclock.util.AppConfig;

class BedFriendUserInfoRefreshListener implements
		android.content.DialogInterface.OnClickListener {
	BedFriendUserInfoActivity a;

	BedFriendUserInfoRefreshListener(BedFriendUserInfoActivity a) {
		this.a = a;
	}

	@Override
	public void onClick(DialogInterface i, int which) {
		// Each click starts a new RefreshTask with AppConfig.openId as its argument.
		a.new RefreshTask(a).execute(AppConfig.openId);
	}
}
