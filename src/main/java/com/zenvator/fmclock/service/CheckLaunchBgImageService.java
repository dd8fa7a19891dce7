/*
 * At most once per service instance, and only on Wi-Fi, starts a LaunchBgImageTask thread when
 * more than ten minutes have passed since the time saved in the lauch_bgi_update preferences.
 */
package com.zenvator.fmclock.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.zenvator.fmclock.util.NetworkType;

public class CheckLaunchBgImageService extends Service {

	boolean checked = false;
	public static String LAUNCH_BGI_ACTION = "com.zenvator.fmclock.service.CHECK_LAUNCH_BGI";
	
	public CheckLaunchBgImageService() {
		super();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(checked){
			return Service.START_NOT_STICKY;
		}
		// checked is set only on Wi-Fi, so a start on another network leaves a later start free to
		// retry; a saved time of 0 always passes the interval check.
		if(NetworkType.NETWORK_WIFI == NetworkType.getNetworkType(this)){
			checked = true;
			SharedPreferences sp = this.getSharedPreferences("lauch_bgi_update", MODE_PRIVATE);
			long lastTime = sp.getLong("lauch_bgi_update", 0);
			long now = System.currentTimeMillis();
			
			if((now-lastTime) > 10*60*1000){//BGI 间隔十分钟更新
				new Thread(new LaunchBgImageTask(this,sp,now)).start();
			}
			
		}
		return Service.START_NOT_STICKY;
	}	
}
