/*
 * Holds two independent partial wake locks that keep the CPU running while the screen can turn
 * off; each is created and acquired at most once until released, and release clears the field so a
 * later acquire makes a fresh lock.
 */
package com.zenvator.fmclock.util;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockHelper {
	PowerManager.WakeLock locationWakeLock = null; // 定位锁
	PowerManager.WakeLock alarmWakeLock = null; // 闹钟锁
	
	public void acquireLocationWakeLock(Context ctx) {
		if(locationWakeLock==null) {
			PowerManager pm = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
			locationWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"PostLocationService");
			if(locationWakeLock!=null) {
				// Acquired with no timeout, so the CPU stays awake until the matching release runs
				// on this same instance.
				locationWakeLock.acquire();
			}
		}
	}
	
	public void releaseLocationWakeLock() {
		if(locationWakeLock!=null) {
			locationWakeLock.release();
			locationWakeLock = null;
		}
	}
	
	public void acquireAlarmWakeLock(Context ctx) {
		if(alarmWakeLock==null) {
			PowerManager pm = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
			alarmWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"LOCK_CPU_WHEN_AlARMSERVICE");
			if(alarmWakeLock!=null){
				alarmWakeLock.acquire();
			}
		}
	}
	
	public void releaseAlarmWakeLock() {
		if(alarmWakeLock!=null) {
			alarmWakeLock.release();
			alarmWakeLock = null;
		}
	}
}
