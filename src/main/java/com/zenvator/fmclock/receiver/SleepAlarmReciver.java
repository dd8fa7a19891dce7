/*
 * Posts the sleep reminder. Once the ringout record is updated from the intent's sleepAlarmContent
 * JSON, it checks the saved sleep settings and skips Friday and Saturday when repeat is 1. It then
 * sets the alarm volume ratio and shows a notification that opens LaunchActivity.
 */
package com.zenvator.fmclock.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.LaunchActivity;
import com.zenvator.fmclock.activity.fragment.SleepFragment;
import com.zenvator.fmclock.service.AlarmService;
import com.zenvator.fmclock.util.VolumeUtils;

import java.util.Calendar;

/**
 * 处理睡眠提醒的Receiver
 */
public class SleepAlarmReciver extends BroadcastReceiver{

	
	/** 提醒栏Id */
	public static int notificationId = 987690223;
	
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		//更新一下响铃状态
		AlarmService.SleepRingoutState state = null;
		String jsonStr = intent.getStringExtra("sleepAlarmContent");
		
		// Everything after this runs only when the record update returns true.
		if (state.updateSleepRingoutRecord(context, jsonStr)) {

			SleepFragment.AlarmSettings as = SleepFragment.loadAlarmSettings(context);
			// A disabled reminder returns before the volume or the notification is touched.
			if (!as.enabled) {
				// 没有被启用
				return;
			}

			boolean skip = false;

			Calendar c = Calendar.getInstance();
			// With repeat 1 the skip depends on the device's current day, so a reminder firing on
			// a Friday evening is dropped; repeat 0 and any other value never skip.
			if (as.repeat == 1) {
				// 周五、周六不提醒
				int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
				if (dayOfWeek == Calendar.FRIDAY
						|| dayOfWeek == Calendar.SATURDAY) {
					skip = true;
				}
			} else if (as.repeat == 0) {
			}

			if (skip) {
				return;
			}

			// 设置当前播放闹钟的音乐为75% 的音量
			VolumeUtils
					.setVolumeRatio(
							context,
							0.75F,
							5);

			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent tmpIntent = new Intent(context, LaunchActivity.class);

			// FLAG_UPDATE_CURRENT reuses a pending intent already held for LaunchActivity with
			// this request code.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					R.string.app_name, tmpIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Below API 11 the fields are set directly and setLatestEventInfo adds the text; API
			// 11 to 15 use the Builder's getNotification, and API 16 on uses build().
			if (android.os.Build.VERSION.SDK_INT < 11) {

				Notification notifyDetails = new Notification();

				// 图标
				notifyDetails.icon = R.drawable.ic_launcher;
			
				// 提醒时间
				notifyDetails.when = System.currentTimeMillis();
				
				// 播放
				notifyDetails.sound = Uri.parse("android.resource://"
						+ context.getPackageName() + "/2131099650");
				
				// The pattern in milliseconds is wait 1000, vibrate 1000, wait 1000, vibrate 1000,
				// wait 1000.
				notifyDetails.vibrate = new long[] { 1000, 1000, 1000, 1000,
						1000 };

				notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;

				String title = context
						.getResources()
						.getString(R.string.app_name);

				String ticker = context.getResources().getString(R.string.time_4_sleeping);

				// The ticker shows the app name, not the reminder text.
				notifyDetails.tickerText = title;
				notifyDetails.setLatestEventInfo(context, title, ticker,
						contentIntent);

				// notificationId is fixed, so a new reminder replaces one still shown.
				nm.notify(notificationId, notifyDetails);
			} else {
				Notification.Builder notificationBuilder = new Notification.Builder(
						context);

				String title = context
						.getResources()
						.getString(R.string.app_name);

				String ticker = context.getResources().getString(R.string.time_4_sleeping);

				notificationBuilder
						.setContentIntent(contentIntent)
						.setSmallIcon(R.drawable.ic_launcher)
						.setWhen(System.currentTimeMillis()).setAutoCancel(true)
						.setContentTitle(title).setContentText(ticker)
						.setSound(Uri.parse("android.resource://"
								+ context.getPackageName() + "/2131099650"));

				notificationBuilder.setVibrate(new long[] { 1000, 1000, 1000,
						1000, 1000 });

				Notification notifyDetails = null;
				if (android.os.Build.VERSION.SDK_INT < 16) {
					notifyDetails = notificationBuilder.getNotification();
				} else {
					notifyDetails = notificationBuilder.build();
				}
				nm.notify(notificationId, notifyDetails);
			}


		
		}
	
	}
}
