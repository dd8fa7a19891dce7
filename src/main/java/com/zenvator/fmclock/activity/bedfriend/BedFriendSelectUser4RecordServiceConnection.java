/*
 * Binds the buddy selection activity to the buddy info service. On connect it stores the service
 * and registers the activity as listener. It also resets the retry count, and starts a buddy list
 * fetch if the network is up, but only when a list has loaded and no fetch is running. On
 * disconnect it clears the reference.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenvator.fmclock.service.CheckBuddyInfoService;
import com.zenvator.fmclock.util.NetworkType;

class BedFriendSelectUser4RecordServiceConnection implements
		ServiceConnection {
	BedFriendSelectUser4RecordActivity activity;

	BedFriendSelectUser4RecordServiceConnection(
			BedFriendSelectUser4RecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.infoService = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.waitingForService = true;
		CheckBuddyInfoService.LocalBinder localBinder = (CheckBuddyInfoService.LocalBinder) service;
		activity.infoService = localBinder.getService();
		activity.infoService.setListener(activity);
		if (!BedFriendSelectUser4RecordActivity.loading && activity.listLoaded) {
			activity.retryCount = 0;
			if (NetworkType.getNetworkType(activity) != NetworkType.NETWORK_NONE) {
				// loading is static, so setting it before fetching stops any later connection from
				// starting a second fetch.
				BedFriendSelectUser4RecordActivity.loading = true;
				activity.infoService.fetchBuddyList();
			}
		}
	}
}
