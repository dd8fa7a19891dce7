package com.zenvator.fmclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.alarm.AlarmDao;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.db.assistant.AssistantTodo;
import com.zenvator.fmclock.db.assistant.AssistantTodoDao;
import com.zenvator.fmclock.player.AssistantTodoPlayerService;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.service.AlarmService;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.StorageUtil;

public class AlarmReceiver extends BroadcastReceiver {
	private PowerManager.WakeLock wakeLock = null;
	private Context lastContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.zenvator.fmclock.action.ALARM_CACHE".equals(action)) {
			// nothing to do for the cache action
		} else if ("com.zenvator.fmclock.action.ALARM_RUN".equals(action)) {
			AlarmItem alarm = (AlarmItem) intent
					.getParcelableExtra("EXTRA_ALARM");

			FMClock app = (FMClock) context.getApplicationContext();

			if (alarm != null) {
				Intent playIntent = null;

				if (alarm.contentId.equals("-1")) {
					// dont handle todo alarm if a different one is already
					// effect
					AssistantTodo current = new AssistantTodoDao()
							.queryActive(context);

					if (current != null && current.todoId == alarm.rowId) {
						playIntent = new Intent(context,
								AssistantTodoPlayerService.class);
						playIntent.putExtra("whetherNeedActivity", true);
					} else
						return;// ignore
				} else {
					if (StorageUtil.getStorageStatus(context) == 0) {
					}
					PreferenceManager
							.getDefaultSharedPreferences(context)
							.getBoolean("PREF_CACHE_WIFI_ONLY", false);

					NetworkType.getNetworkType(context);

					playIntent = new Intent();
					playIntent.setAction(PlayerService2.ACTION_INIT);

					playIntent.putExtra(PlayerService2.EXTRA_PLAY_OWNER,
							PlayerService2.PlayOwnerType.ALARM);
					playIntent.putExtra(PlayerService2.EXTRA_IS_ALARM, true);
					playIntent.putExtra(PlayerService2.EXTRA_ALARM, alarm);
				}

				if (!PlayerService2.isOwner(PlayerService2.PlayOwnerType.ALARM)
						|| alarm.contentId.equals("-1")) {
					boolean processAlarm = AlarmService.AlarmRingoutState
							.updateRingoutRecord(context, alarm);

					// When updateRingoutRecord returns false, the alarm neither plays nor gets
					// disabled.
					if (processAlarm) {

						String byService = intent.getStringExtra("byservice");
						lastContext = context;

						boolean completeAfterStart = false;

						if (byService != null && byService.equals("true")) {
							completeAfterStart = true;
						}

						app.debugMode = true;
						app.soundEnabled = false;

						// Setting the package restricts the ACTION_INIT intent to components of
						// this app when it is passed to startService.
						playIntent.setPackage("com.zenvator.fmclock");
						playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						playIntent.putExtra("EXTRA_ALARM", alarm);

						// Both branches start the service and send the same two broadcasts; only
						// content alarms also reset pendingAlarmCount to 0.
						if (!alarm.contentId
								.equals("-1")) {
							context.startService(playIntent);
							app.pendingAlarmCount = 0;
							sendLocalPlayState(context);
							sendLocalPlayStateAlt(context);
						}
						else
						{
							context.startService(playIntent);

							sendLocalPlayState(context);
							sendLocalPlayStateAlt(context);

						}

						if (alarm.repeatDays == 0
								&& !alarm.contentId
										.equals("-1")) {
							alarm.enabled = false;
							AlarmDao.updateAlarm(context, alarm);
						} else if (alarm.repeatDays == 0
								&& alarm.contentId.equals("-1")) {
							new AssistantTodoDao().deactivate(app,
									alarm.rowId);
						}

					}
				}
			}
		}
	}

	private void sendLocalPlayState(Context context) {
		Intent intent = new Intent();
		intent.setPackage("com.zenvator.fmclock");
		intent.setAction("com.fmclock.bedfriendplayactivity.PLAY_STATE_LOCAL");
		context.sendBroadcast(intent);
	}

	private void sendLocalPlayStateAlt(Context context) {
		Intent intent = new Intent();
		intent.setPackage("com.zenvator.fmclock");
		intent.setAction("com.fmclock.bedfriendplayactivity.PLAY_STATE_LOCAL1");
		context.sendBroadcast(intent);
	}
}
