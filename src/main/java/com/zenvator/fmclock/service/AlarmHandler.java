/*
 * Runs a once-per-second tick on message 0 that checks two deadlines held by AlarmService: the
 * sleep reminder in sleepState, sent to SleepAlarmReciver, and nextAlarm, sent as the ALARM_RUN
 * broadcast. Most paths post message 0 again one second later through service.handler, so the loop
 * keeps itself going. When the alarm fires, pending ticks are removed and the service leaves the
 * foreground. Message 1 asks the service to schedule its next alarm instead.
 */
package com.zenvator.fmclock.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.zenvator.fmclock.activity.fragment.SleepFragment;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.receiver.SleepAlarmReciver;
import com.zenvator.fmclock.util.ClockHelper;

import java.util.Calendar;
import java.util.Date;

class AlarmHandler extends Handler {
	final AlarmService service;
	AlarmHandler(AlarmService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			ClockHelper.advanceCalendarSecond();
			if (this.service.sleepState.enabled) {
				Calendar calendar = Calendar.getInstance();
				boolean ok = false;
				// repeat mode 1 gives no sleep reminder on Friday and Saturday
				if (this.service.sleepState.repeat == 1) {
					int day = calendar.get(Calendar.DAY_OF_WEEK);
					if (day == Calendar.FRIDAY || day == Calendar.SATURDAY) {
						ok = true;
					}
				}
				if (this.service.sleepState.repeat == 0 || ok == false) {
					Calendar sleepCalendar = Calendar.getInstance();
					sleepCalendar.set(Calendar.HOUR_OF_DAY,this.service.sleepState.hour);
					sleepCalendar.set(Calendar.MINUTE, this.service.sleepState.minute);
					sleepCalendar.set(Calendar.SECOND, 0);
					long sleepTime = sleepCalendar.getTimeInMillis();
					// The reminder is sent only while the sleep time is still ahead by at most
					// RETRY_DELAY_MS. The calendar keeps today's date, so a sleep time earlier
					// today gives a negative difference and nothing is sent.
					if (sleepTime - System.currentTimeMillis() <= AlarmService.RETRY_DELAY_MS && (sleepTime- System.currentTimeMillis()>0)) {
						
						Intent st = new Intent(this.service,
								SleepAlarmReciver.class);
						st.putExtra("sleepAlarmContent", SleepFragment
								.formatAlarmSettings(this.service.sleepState));
						this.service.sendBroadcast(st);
					}
				}
				// When an alarm is pending, the alarm block below handles reposting, so the tick
				// is posted here only when nextAlarm is null.
				if (this.service.nextAlarm == null) {
					this.service.handler.sendEmptyMessageDelayed(0, 1000);
				}
			}
			if (this.service.nextAlarm != null) {
				Calendar cal = ClockHelper.getCalendar();
				Calendar cal1 = Calendar.getInstance();
				cal1.setTime(new Date(this.service.nextAlarm.time));
				// Keeps the alarm's time of day but moves it onto the current date from
				// ClockHelper. For example, an alarm stored for 07:30 on an earlier day becomes
				// 07:30 today, so alarmTime - currentTime is the wait left within today.
				cal1.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DATE));
				long alarmTime = cal1.getTimeInMillis();
				long currentTime = cal.getTimeInMillis();
				if (!this.service.nextAlarmDate.equals(AlarmService.DATE_FORMAT
						.format(new Date(currentTime)))) {
					this.service.handler.sendEmptyMessageDelayed(0, 1000);
				} else if (alarmTime - currentTime > AlarmService.RETRY_DELAY_MS) {
					this.service.handler.sendEmptyMessageDelayed(0, 1000);
				} else if (alarmTime - currentTime > 0) {
					Intent alert = new Intent("com.zenvator.fmclock.action.ALARM_RUN");
					alert.setPackage("com.zenvator.fmclock");
					// The data URI carries rowId and repeatDays, so each alarm's intent differs
					// from every other alarm's.
					alert.setData(Uri.parse("id://"+this.service.nextAlarm.rowId+"_"+this.service.nextAlarm.repeatDays));
					alert.putExtra("EXTRA_ALARM", this.service.nextAlarm);
					alert.putExtra("byservice", "true");
					alert.setExtrasClassLoader(AlarmItem.class.getClassLoader());
					this.service.sendBroadcast(alert);
					// Removing message 0 stops the tick loop, so the alarm is broadcast once per
					// schedule.
					this.service.handler.removeMessages(0);
					AlarmService.started = true;
					service.clearForeground();
				}
			}
		} else if (msg.what == 1) {
			this.service.scheduleNextAlarm();
		}
	}

}
