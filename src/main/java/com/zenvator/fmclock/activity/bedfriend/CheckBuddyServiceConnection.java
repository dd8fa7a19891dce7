/*
 * Links the buddy list screen to CheckBuddyInfoService. On connect it stores the service,
 * registers the activity as its listener, and may start one buddy-list fetch. On disconnect it
 * drops the reference.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenvator.fmclock.service.CheckBuddyInfoService;
import com.zenvator.fmclock.util.NetworkType;

class CheckBuddyServiceConnection implements ServiceConnection {
	final BedFriendBuddyListActivity activity;

	CheckBuddyServiceConnection(BedFriendBuddyListActivity bedfriendbuddylistactivity) {
		this.activity = bedfriendbuddylistactivity;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.checkBuddyInfoService = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		CheckBuddyInfoService.LocalBinder binder = (CheckBuddyInfoService.LocalBinder) service;
		activity.checkBuddyInfoService = binder.getService();
		// A fetch starts only when no sync is running (the static syncing flag is shared by all
		// instances), the activity is inited, and a network is present. syncing is set before the
		// call so another connection cannot start a second fetch, and retryCount restarts at 0.
		activity.checkBuddyInfoService.setListener(activity);

		if (BedFriendBuddyListActivity.syncing == false) {
			if (activity.inited) {
				activity.retryCount = 0;
				if (NetworkType.getNetworkType(activity) != NetworkType.NETWORK_NONE) {
					BedFriendBuddyListActivity.syncing = true;
					activity.checkBuddyInfoService.fetchBuddyList();
				}

			}

		}
	}
}
