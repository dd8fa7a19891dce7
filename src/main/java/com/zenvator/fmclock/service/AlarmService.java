package com.zenvator.fmclock.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.LaunchActivity;
import com.zenvator.fmclock.activity.fragment.SleepFragment;
import com.zenvator.fmclock.alarm.AlarmDao;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.db.assistant.AssistantTodo;
import com.zenvator.fmclock.db.assistant.AssistantTodoDao;
import com.zenvator.fmclock.util.ClockHelper;
import com.zenvator.fmclock.util.WakeLockHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmService extends Service{
	public static int RETRY_DELAY_MS = 3000;
	/**
	 * Shared by every instance because it is static; while true, onStartCommand skips
	 * rescheduling, and scheduleNextAlarm sets it back to false whenever it schedules anything.
	 */
	public static boolean started = false;
	//notification id
	public static int NOTIFICATION_ID = 5539;
	//pending intent's requestCode
	public static int PENDING_REQUEST_CODE = 5540;
	/**
	 * Shared day format used both for nextAlarmDate and for the date part of ring-out keys.
	 */
	static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	AlarmItem nextAlarm;
	SleepFragment.AlarmSettings sleepState;
	
	/**
	 * Calendar day (yyyy-MM-dd) of the next ring, written by updateNotificationText and later
	 * joined with the alarm's time of day in scheduleNextAlarm.
	 */
	String nextAlarmDate = "";	
	private WakeLockHelper huaweiHelper = null;
	
	final int defaultFlag = 0;
	/**
	 * Passed as the flags argument to super.onStartCommand after a schedule has run.
	 */
	final int stopFlag = 1;
	
	/**
	 * Messages with what 0 are posted one second after each schedule and removed before every
	 * reschedule or clear, so a new schedule replaces the pending message rather than adding a
	 * second one.
	 */
	Handler handler = new AlarmHandler(this);
	WifiManager wifiManager = null;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Broadcasts the restart action when the static started flag is false or the sleep alarm
		// is enabled; the sleepState already loaded by scheduleNextAlarm is reused, otherwise the
		// settings are loaded here.
		if (!AlarmService.started || (this.sleepState != null ? this.sleepState : SleepFragment.loadAlarmSettings(this)).enabled) 
		{
			Intent nextStartIntent = new Intent(); //Itent就是我们要发送的内容
	        nextStartIntent.setAction("com.zenvator.fmclock.ringoutalarm.RestartReciver");
	        this.sendBroadcast(nextStartIntent);
		}
		// Releases the wake lock taken in onCreate and clears the field so this instance does not
		// release it twice.
		if(this.huaweiHelper!=null){
			this.huaweiHelper.releaseAlarmWakeLock();
			this.huaweiHelper = null;
		}
	}



	@Override
	public IBinder onBind(Intent intent) {		
		// Start-only service; binding returns no interface.
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int flag = 0;
		// Only the not-yet-started state triggers a schedule; a start while started is true goes
		// straight to the default behaviour.
		if(!AlarmService.started){
			scheduleNextAlarm();
			flag = stopFlag;
		}else{
			return super.onStartCommand(intent, flags, startId);
		}
		
		return super.onStartCommand(intent, flag, startId);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The wake lock is taken only on devices whose model string begins with this prefix, and
		// it is held until onDestroy.
		if(Build.MODEL.startsWith("HUAWEI GRA-CL")){
			this.huaweiHelper = new WakeLockHelper();
			this.huaweiHelper.acquireAlarmWakeLock(this);
		}
	}
	
	
	final void scheduleNextAlarm(){				
		// The one-element array is an out-parameter of findNextAlarm whose value is not read here.
		nextAlarm = AlarmDao.findNextAlarm(AlarmDao.getAllAlarms(this), new long[1]);
		long nextAlarmTime = Long.MAX_VALUE;
		//查看未完成的按时提醒（客服精灵）
		AssistantTodoDao assistantTodoDao = new AssistantTodoDao();
		
		AssistantTodo todo = assistantTodoDao.queryActive(this);
		long now = System.currentTimeMillis();
		while(todo!=null&&todo.alarmTime < now){
			assistantTodoDao.deactivate(this, todo.todoId);
			todo = assistantTodoDao.queryActive(this);
		}
		
		sleepState = SleepFragment.loadAlarmSettings(this);
		if (nextAlarm == null&&todo==null&&!sleepState.enabled) {
														
			handler.removeMessages(0);
			clearForeground();
			
		} else {			
			started = false;			
			handler.removeMessages(0);
			// This first update must run before the date is read below, because it fills
			// nextAlarmDate; both the foreground branch and the preference-off branch set it.
			if(nextAlarm!=null){
				updateForeground();		
			}
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if(nextAlarm!=null){
				StringBuilder buffer = new StringBuilder();
				buffer.append(this.nextAlarmDate).append(" ");
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(this.nextAlarm.time);
				buffer.append( c.get(Calendar.HOUR_OF_DAY)<10?"0"+c.get(Calendar.HOUR_OF_DAY):c.get(Calendar.HOUR_OF_DAY)).append(":")
					.append( c.get(Calendar.MINUTE)<10?"0"+c.get(Calendar.MINUTE):c.get(Calendar.MINUTE)).append(":")
					.append(c.get(Calendar.SECOND)<10?"0"+c.get(Calendar.SECOND):c.get(Calendar.SECOND));
				Date date;
				try {					
					date = simpleDateFormat.parse(buffer.toString());
					nextAlarmTime = date.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
			}
			
			
			if(todo!=null){
				//多选一
				if(todo!=null&&nextAlarm==null){
					nextAlarm = todo.toAlarmItem();
				} 
				else if(todo!=null&&nextAlarm!=null){
					
					if(todo.alarmTime < nextAlarmTime){	
						nextAlarm = todo.toAlarmItem();
					}					
					//如果同时
					else if(todo.alarmTime==nextAlarmTime){
						//保存nextAlarm 执行状态	
						AlarmRingoutState.updateRingoutRecord(this, nextAlarm);
						nextAlarm = todo.toAlarmItem();						
					}
				}
			}		
			
			// The second update shows whichever item won; the handler message follows one second
			// later.
			updateForeground();
			handler.sendEmptyMessageDelayed(0,1000);
			
		}
	}
	
	/**
	 * 更新前台通知
	 */
	private void updateForeground(){
		ClockHelper.refreshCalendar();
		if(nextAlarm!=null){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			// The preference defaults to on. When it is off, any foreground notification is
			// removed and only nextAlarmDate is recomputed.
			if(sp.getBoolean("START_FRONT_SERVICE", true)){//开启前台服务
				startForeground(NOTIFICATION_ID, buildNotification());
			}else{
				stopForeground(true);
				updateNotificationText(null);
			}
		}		
	}
	
	
	private Notification buildNotification() {
		RemoteViews rv=new RemoteViews(this.getPackageName(), R.layout.alarm_service);
		

			
		Intent intent = new Intent(this, LaunchActivity.class);
		// Reusing the same request code and intent returns the same PendingIntent on every
		// rebuild.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, PENDING_REQUEST_CODE, intent,
				Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		Notification notification = new Notification();
		notification.icon = R.drawable.logo_2_light_gray;
		notification.when = System.currentTimeMillis();
		notification.contentView = rv;
		notification.contentIntent = pendingIntent;
		updateNotificationText(notification);
		// Marked ongoing, not clearable, and as a foreground-service notification.
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR
						| Notification.FLAG_FOREGROUND_SERVICE;

		
		return notification;
	}
	/**
	 * Requires nextAlarm to be non-null. It always sets nextAlarmDate; when a notification is
	 * passed, it also writes the formatted time and a label into the content view, so passing null
	 * only refreshes the date.
	 */
	private void updateNotificationText(Notification notification) {
		int offectDay = 0;
		
		
		if(this.nextAlarm.repeatDays!=0){
			// The bits of repeatDays become a 7-character string padded with leading zeros and
			// then reversed, so index 0 holds the lowest bit; for 5 (binary 101) the result is
			// "1010000".
			String flags = Integer.toBinaryString(this.nextAlarm.repeatDays);//转换为二进制字符串
			if(flags.length()<7){
				StringBuffer buffer = new StringBuffer(flags);
				while(buffer.length()<7){
					buffer.insert(0, "0");
				}
				flags = buffer.reverse().toString();
			}else{
				flags = new StringBuffer(flags).reverse().toString();
			}						
			Calendar calendar = Calendar.getInstance();
			// Maps the platform weekday to 0 for Monday through 6 for Sunday, by first lifting
			// Sunday from 1 to 8.
			int dayofweek = calendar.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY?8:calendar.get(Calendar.DAY_OF_WEEK);
			dayofweek = dayofweek - 2;
			int[] flag7 = new int[7];//按照闹钟重复标识的生成规则，低位代表周一，高位代表周日
			// flag7[0] is today's bit and each later slot the following day, wrapping after index
			// 6; with "1010000" on a Tuesday the result is [0,1,0,0,0,0,1].
			for (int i = 0; i< flag7.length; i++) {
				flag7[i] = Integer.parseInt(flags.substring(dayofweek, dayofweek+1));
				dayofweek = dayofweek +1;
				if(dayofweek>6){
					dayofweek = 0;
				}
			}
			
			
			Date date = new Date(this.nextAlarm.time);
			calendar = Calendar.getInstance();
			
			calendar.setTime(date);
			// Both times are moved to the same calendar day so that only the time of day is
			// compared.
			calendar.set(1970, 0, 1);
			long datelong = calendar.getTimeInMillis();
			
			Date nowdate = new Date(System.currentTimeMillis());
			Calendar nowcalendar = Calendar.getInstance();
			nowcalendar.setTime(nowdate);
			nowcalendar.set(1970, 0, 1);
			long nowdatelong = nowcalendar.getTimeInMillis();
			
			
			// offectDay counts the days until the first set bit, skipping today when its time of
			// day has already passed. In the Tuesday example it stops at 1, giving Wednesday; if
			// no bit qualifies it reaches 7.
			for (int i = 0 ; i< flag7.length ; i++) {				
				if(flag7[i] == 1){
					if(offectDay == 0){
						if(datelong<=nowdatelong){							
						}else{
							break;
						}
					}else{
						break;
					}
				}
				offectDay = offectDay + 1;
			}
			
			//若都不匹配，则为一周后的同一天  如今天周二->下周二
			Calendar nowcal = Calendar.getInstance();
			calendar = Calendar.getInstance();
			calendar.setTime(new Date(this.nextAlarm.time));
			
			// Today's date with the alarm's time of day, pushed forward by offectDay days.
			calendar.set(nowcal.get(nowcal.YEAR), nowcal.get(nowcal.MONTH), nowcal.get(nowcal.DAY_OF_MONTH));
			
			calendar.add(Calendar.DAY_OF_MONTH, offectDay);
			this.nextAlarmDate = DATE_FORMAT.format(calendar.getTime());
			if(notification!=null)
				notification.contentView.setTextViewText(R.id.alarm_service_now_alarm, 
						formatAlarmTime(calendar.getTimeInMillis(), this.nextAlarmDate.equals(DATE_FORMAT.format(new Date()))));
			
		}else{
			// A one-off alarm already holds its full instant, so its own date is used.
			this.nextAlarmDate = DATE_FORMAT.format(this.nextAlarm.time);
			if(notification!=null)
				notification.contentView.setTextViewText(R.id.alarm_service_now_alarm, 
						formatAlarmTime(this.nextAlarm.time, this.nextAlarmDate.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))));
		}
		
		if(notification!=null){
			// Content id "-1" selects the next_bfr_notification text; any other id selects the
			// next_alarm_time text.
			if(this.nextAlarm.contentId.equals("-1"))
				notification.contentView.setTextViewText(R.id.next_alarm_time_notify,this.getText(R.string.next_bfr_notification));
			else
				notification.contentView.setTextViewText(R.id.next_alarm_time_notify,this.getText(R.string.next_alarm_time));

		}
	}
	
	private String formatAlarmTime(long time, boolean isToday) {
		// Today's rings show a today label and the time; other rings show month, day, weekday name
		// and time in the default locale.
		return isToday?new SimpleDateFormat("今天 HH:mm").format(new Date(time)):new SimpleDateFormat("M月d日 E HH:mm").format(new Date(time));
	}
	

	/**
	 * Exceptions from stopping the foreground state are printed and swallowed.
	 */
	final void clearForeground(){
		try {
			handler.removeMessages(0);
			stopForeground(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 记录闹钟服务重复执行记录，防止出现闹钟重复执行的情况
	 *
	 */
	public static class AlarmRingoutState {
		/**
		 * 更新闹钟执行记录
		 * 
		 * @return true允许执行， false不允许执行
		 */
		public static boolean updateRingoutRecord(Context context, AlarmItem alarm) {
			SharedPreferences ringout = context.getSharedPreferences("alarm_service_ringout", MODE_PRIVATE);
			// Items with content id "-1" always return true and leave the record untouched. Other
			// items are compared against the single stored key, which starts as "1".
			if (!alarm.contentId.equals("-1")) {
				//预播闹钟不做限制
				String lastRingout = ringout.getString("alarm_service_ringout", "1");
				String currAlarm = buildRingoutKey(alarm);
				// A differing key is saved synchronously with commit and the ringing is allowed;
				// the same key again, such as a second call for one alarm on one day, is refused.
				if (!lastRingout.equals(currAlarm)) {
					SharedPreferences.Editor ui = ringout.edit();
					ui.putString("alarm_service_ringout", currAlarm);
					ui.commit();
					return true;
				}
				return false;
			}

			return true;
		}

		/**
		 * Joins row id, ring time, today's date and content id with "|", so the same alarm
		 * produces a new key each day.
		 */
		public static String buildRingoutKey(AlarmItem alarm) {
			StringBuffer sb = new StringBuffer();
			sb.append(alarm.rowId).append("|").append(alarm.time).append("|")
					.append(DATE_FORMAT.format(new Date())).append("|").append(alarm.contentId);
			return sb.toString();
		}
	}

	/**
	 * 记录睡觉闹钟服务重复执行记录，防止出现闹钟重复执行的情况
	 *
	 */
	public static class SleepRingoutState {
		/**
		 * 更新睡觉闹钟执行记录
		 * @return true允许执的行， false不允许执行
		 */
		public static boolean updateSleepRingoutRecord(Context context, String key) {
			SharedPreferences ringout = context.getSharedPreferences("sleep_alarm_service_ringout", MODE_PRIVATE);
			String lastRingout = ringout.getString("sleep_alarm_service_ringout", "1");
			// Same single-key check as for alarms, but with a key built by the caller and no
			// exemption.
			if (!lastRingout.equals(key)) {
				SharedPreferences.Editor ui = ringout.edit();
				ui.putString("sleep_alarm_service_ringout", key);
				ui.commit();
				return true;
			}

			return false;
		}
	}
}
