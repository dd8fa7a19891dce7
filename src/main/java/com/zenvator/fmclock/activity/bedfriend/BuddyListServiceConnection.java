/*
 * Links the buddy list activity to CheckBuddyInfoService: on connect it stores the service,
 * registers the activity as listener and may start a sync; on disconnect it drops the reference.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenvator.fmclock.service.CheckBuddyInfoService;
import com.zenvator.fmclock.util.NetworkType;

class BuddyListServiceConnection implements ServiceConnection {

	final BedFriendBuddyListActivity2 activity;
	
	BuddyListServiceConnection(BedFriendBuddyListActivity2 activity) {
		this.activity=activity;
	}

	// Called when the connection with the service disconnects
	public void onServiceDisconnected(ComponentName className) {
		activity.checkService = null;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		final CheckBuddyInfoService.LocalBinder binder = (CheckBuddyInfoService.LocalBinder) service;
		activity.checkService = binder.getService();
		activity.checkService.setListener(activity);
		// A sync starts only when none is running, the first load has finished and some network is
		// available; the static syncing flag is set before fetchBuddyList so a second start is
		// blocked.
		if (!BedFriendBuddyListActivity2.syncing && activity.initialLoadDone) {
			activity.retryCount = 0;
			int networkType=NetworkType.getNetworkType(activity);
			if(networkType!=NetworkType.NETWORK_NONE){
				BedFriendBuddyListActivity2.syncing = true;
				activity.checkService.fetchBuddyList();
			}
		}
	}
}
