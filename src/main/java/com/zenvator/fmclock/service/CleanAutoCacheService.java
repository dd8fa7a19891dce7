/*
 * Deletes each download item passed in the AUTO_CONTENT extra through DownloadDao on the main
 * thread, then broadcasts CLEAN_RECIVER_ACTION.
 */
package com.zenvator.fmclock.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenvator.fmclock.download.DownloadDao;
import com.zenvator.fmclock.download.DownloadItem;

import java.util.ArrayList;

public class CleanAutoCacheService extends Service {
	
	public CleanAutoCacheService() {
		super();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ArrayList<DownloadItem> items = intent.getParcelableArrayListExtra("AUTO_CONTENT");		
		
		for(int i =0;i < items.size(); i ++){
			DownloadDao.delete(this, items.get(i), true);
		}		
		Intent sendIntent = new Intent(); //Itent就是我们要发送的内容
        sendIntent.setAction("com.zenvator.fmclock.CLEAN_RECIVER_ACTION");
        this.sendBroadcast(sendIntent);
        
		// Not restarted after being killed, since the item list exists only in the original
		// intent.
		return Service.START_NOT_STICKY;
	}
}
