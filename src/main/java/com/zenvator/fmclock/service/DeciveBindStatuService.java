package com.zenvator.fmclock.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Asks the server which account this device is bound to (DeviceJoinAccount) and stores the result;
 * UserInfoSyncTask does the work on its own thread and stops the service when done.
 */
public class DeciveBindStatuService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new UserInfoSyncTask(this)).start();
		return Service.START_NOT_STICKY;
	}
}
