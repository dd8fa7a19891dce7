package com.zenvator.fmclock.activity.bedfriend;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenvator.fmclock.service.CheckBuddyInfoService;
import com.zenvator.fmclock.util.NetworkType;

class BedFriendSelectUser4RecordServiceConnection implements
		ServiceConnection {
	BedFriendSelectUser4RecordActivity a;

	BedFriendSelectUser4RecordServiceConnection(
			BedFriendSelectUser4RecordActivity a) {
		this.a = a;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		a.infoService = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Set on every connect, before the service is used.
		a.waitingForService = true;
		CheckBuddyInfoService.LocalBinder localBinder = (CheckBuddyInfoService.LocalBinder) service;
		a.infoService = localBinder.getService();
		a.infoService.setListener(a);
		// Fetch only after the list has loaded and no fetch is running. loading is static, so it
		// is shared by every instance.
		if (!BedFriendSelectUser4RecordActivity.loading && a.listLoaded) {
			a.retryCount = 0;
			// With no network, loading stays false, so a later connect can try again.
			if (NetworkType.getNetworkType(a) != NetworkType.NETWORK_NONE) {
				BedFriendSelectUser4RecordActivity.loading = true;
				a.infoService.fetchBuddyList();
			}
		}
	}
}
