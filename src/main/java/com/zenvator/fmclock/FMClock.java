/*
 * Mutable public fields on the process's single Application object, which any Context reaches
 * through getApplicationContext(). None is initialised here, so the booleans start false, the
 * numbers start at 0 and currentAlarm starts null. The values last only as long as the process, so
 * a process the system kills and restarts begins from these defaults again.
 */
package com.zenvator.fmclock;

import android.app.Application;

import com.zenvator.fmclock.alarm.AlarmItem;

/**
 * The application: process-wide state that screens and services share.
 */
public class FMClock extends Application {

	public boolean firstRun;
	public boolean networkReady;
	public boolean soundEnabled;
	public boolean vibrateEnabled;
	public boolean alarmEnabled;
	public boolean debugMode;

	public int pendingAlarmCount;
	public int selectedTab;
	public int playSource;
	public int playState;

	public long lastRefreshTime;
	public long lastSyncTime;

	public AlarmItem currentAlarm;
}
