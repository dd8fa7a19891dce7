/*
 * Turns a JSON notice string into a stored inbox Message2 record and a status-bar notification,
 * and keeps per-user counters of pending actions in shared preferences. handleNotice stores and
 * notifies only when no row with the same noticeid exists yet; storeNotice does only the storing
 * half and showNotice only the notifying half, without touching the database. Queries and updates
 * go through MessageDao against the all_messages table. Notifications use one id per service type
 * from AlarmTypeTable, so a new notice of a type replaces the earlier one still shown.
 * cancelNotices removes those per-type notifications, and the instruct-flag methods increment,
 * decrement or read counters keyed by action name.
 */
package com.zenvator.fmclock.common_data_process.alarm_share;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.bedfriend.BedFriendUserInfoActivity6;
import com.zenvator.fmclock.common_data_process.alarm_source.AlarmDataSource;
import com.zenvator.fmclock.common_data_process.alarm_source.AlarmTypeTable;
import com.zenvator.fmclock.db.message.MessageDao;
import com.zenvator.fmclock.db.message.model.Message2;
import com.zenvator.fmclock.receiver.MsgCenterNewIncomeReceiver;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.util.ResourceUtil;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.zenvator.fmclock.util.VolumeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeMessageProcessor implements AlarmDataSource {
	/**
	 * Passed as the last argument of the MessageDao.query call in queryAlarms; handleNotice and
	 * storeNotice pass the literal "0" in that position themselves.
	 */
	private String defaultType = "0";
	
	/**
	 * The lint API check is suppressed because the Builder calls below are guarded by runtime
	 * SDK_INT tests.
	 */
	@SuppressLint("NewApi")
	public void handleNotice(Context context, String main) {
		// 存储消息到收件箱
		// 如果消息未被存储,则存储以通知消息,否则忽略
		MessageDao messageDao = new MessageDao();
		// The parsed map must hold noticeid, userid, usertype, send_userid and notice_type: an
		// absent key gives null and toString throws NullPointerException, and a non-numeric
		// usertype or notice_type makes parseInt throw, in both cases before anything is stored.
		Map<String, Object> messageMap = new JsonParser()
				.parseJsonToObjectMap(main, new HashMap<String, Object>());	
		// Looks up rows whose unique-key column equals the notice's noticeid.
		List<Message2> lst = messageDao.query(context,
				"all_messages", null,
				new StringBuilder().append(Message2.MessageColumns.uniKeyColumn)
						.append("=?").toString(), new String[] { messageMap.get(
						"noticeid").toString() }, null, null, null, "0");
		// Only an empty result lets the rest run, so a second delivery of the same noticeid is
		// ignored: no duplicate row, no second notification.
		if (lst.size() == 0) {
			// The new record starts unread, with process result 0, process type 1, receive time
			// now and sd time 0, and keeps the raw JSON as its main data.
			Message2 message = new Message2();
			message.setExtraData("");
			message.setMainData(main);
			message.setProcessResult(0);			
			message.setProcessType(1);
			message.setRcvTime(System.currentTimeMillis());		
			message.setSdTime(0L);
			message.setSendee(messageMap.get("userid").toString());
			message.setSendeeType(Integer.parseInt(messageMap.get("usertype").toString()));
			message.setSender(messageMap.get("send_userid").toString());
			// notice_type is parsed to an int and mapped through typeCodes to the service type
			// that later picks the ticker text, target activity, processor name and notification
			// id.
			message.setServiceType(AlarmTypeTable.typeCodes.get(Integer.parseInt(messageMap.get("notice_type").toString())));		
			message.setUnread(true);
			message.setUniKey(messageMap.get("noticeid").toString());			
			
			messageDao.insert(context, message);
			// The volume is changed through VolumeUtils before the notification is posted, so the
			// change is already made when its sound plays.
			VolumeUtils.setVolumeRatio(context, 0.75f, 5);

			// 弹出通知
			String tickerText = "";
			// Service type 1 takes its text from a string resource named from notice_type, e.g.
			// notice_type 3 looks up push_tickerText_notice_type_3; types 10000 and 20000 use the
			// notice's description; any other type leaves the text empty.
			switch (message.getServiceType()) {
			case 1:
				tickerText = context.getResources().getString(
						ResourceUtil.getStringResourceId(context,
								"push_tickerText_notice_type_"
										+ messageMap.get("notice_type")
												.toString()));
				break;
			case 10000:
			case 20000:
				tickerText = (String) messageMap.get("description");
				break;
			default:
				break;
			}

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The activity class depends on the service type plus the optional opentype and url
			// fields, each passed as null when the notice lacks it.
			Class<?> clazz = AlarmTypeTable.resolveActivity(message
					.getServiceType(), messageMap.get("opentype") != null ? messageMap
					.get("opentype").toString() : null,
					messageMap.get("url") != null ? messageMap.get("url")
							.toString() : null);
			Intent intent = new Intent(context, clazz);
			// This is a static field, so the change applies to that activity class as a whole
			// rather than travelling with the intent.
			BedFriendUserInfoActivity6.sShowAvatar = false;
            // The extra names the processor for this service type so the opened activity can tell
            // which kind of message launched it.
            intent.putExtra("msgProcessorName",
					AlarmTypeTable.typeNames.get(message.getServiceType()));
			// The request code is the same for every notice, and FLAG_UPDATE_CURRENT makes a later
			// notice overwrite the extras of the existing pending intent instead of creating a
			// second one.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					R.string.app_name, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Notification.Builder does not exist below API 11, so the notification is filled in
			// field by field; the title is the app name and the body is the ticker text chosen
			// above.
			if (Build.VERSION.SDK_INT < 11) {
				Notification notification = new Notification();
				notification.icon = R.drawable.ic_launcher;
				notification.when = System.currentTimeMillis();
				notification.sound = Uri
						.parse("android.resource://" + context.getPackageName()
								+ "/" + R.raw.notice);
				// Vibration patterns alternate wait and vibrate durations in milliseconds, so
				// these five values give two one-second buzzes separated by one-second pauses.
				notification.vibrate = new long[] { 1000, 1000, 1000, 1000,
						1000 };
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.tickerText = context.getResources().getString(
						R.string.app_name);
				notification.setLatestEventInfo(context, notification.tickerText,
						tickerText, contentIntent);

				// Posting under the per-type id replaces any notification of the same service type
				// still showing.
				notificationManager.notify(AlarmTypeTable.typeNotifyIds
						.get(message.getServiceType()), notification);
			} else {
				Notification.Builder builder = new Notification.Builder(context);
				long[] vibrate = new long[] { 1000, 1000, 1000, 1000, 1000 };
				builder.setContentIntent(contentIntent)
						.setSmallIcon(R.drawable.ic_launcher)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true)
						.setContentTitle(
								context.getResources().getString(
										R.string.app_name)).setContentText(
								tickerText).setSound(
								Uri.parse("android.resource://"
										+ context.getPackageName() + "/"
										+ R.raw.notice));
				builder.setVibrate(vibrate);

				Notification notification = null;
				// Builder.build() exists only from API 16; older builders produce the notification
				// through getNotification().
				if (Build.VERSION.SDK_INT < 16) {
					notification = builder.getNotification();
				} else {
					notification = builder.build();
				}
				notificationManager.notify(AlarmTypeTable.typeNotifyIds
						.get(message.getServiceType()), notification);
			}
		}
	}

	/**
	 * Repeats the parsing, duplicate check and insert from the first half of handleNotice, without
	 * changing volume or posting a notification.
	 */
	public void storeNotice(Context context, String main) {
		// 存储消息到收件箱
		// 如果消息未被存储,则存储以通知消息,否则忽略
		MessageDao messageDao = new MessageDao();
		Map<String, Object> messageMap = new JsonParser()
				.parseJsonToObjectMap(main, new HashMap<String, Object>());	
		List<Message2> lst = messageDao.query(context,
				"all_messages", null,
				new StringBuilder().append(Message2.MessageColumns.uniKeyColumn)
						.append("=?").toString(), new String[] { messageMap.get(
						"noticeid").toString() }, null, null, null, "0");
		if (lst.size() == 0) {
			Message2 message = new Message2();
			message.setExtraData("");
			message.setMainData(main);
			message.setProcessResult(0);			
			message.setProcessType(1);
			message.setRcvTime(System.currentTimeMillis());		
			message.setSdTime(0L);
			message.setSendee(messageMap.get("userid").toString());
			message.setSendeeType(Integer.parseInt(messageMap.get("usertype").toString()));
			message.setSender(messageMap.get("send_userid").toString());
			message.setServiceType(AlarmTypeTable.typeCodes.get(Integer.parseInt(messageMap.get("notice_type").toString())));		
			message.setUnread(true);
			message.setUniKey(messageMap.get("noticeid").toString());			
			
			messageDao.insert(context, message);
		}
	}

	/**
	 * Rebuilds the same Message2 as handleNotice only in memory to get its service type, and posts
	 * the notification without checking or writing the database, so every call shows the notice
	 * again.
	 */
	@SuppressLint("NewApi")
	public void showNotice(Context context, String main) {
		Map<String, Object> messageMap = new JsonParser()
				.parseJsonToObjectMap(main, new HashMap<String, Object>());	
		Message2 message = new Message2();
		message.setExtraData("");
		message.setMainData(main);
		message.setProcessResult(0);			
		message.setProcessType(1);
		message.setRcvTime(System.currentTimeMillis());		
		message.setSdTime(0L);
		message.setSendee(messageMap.get("userid").toString());
		message.setSendeeType(Integer.parseInt(messageMap.get("usertype").toString()));
		message.setSender(messageMap.get("send_userid").toString());
		message.setServiceType(AlarmTypeTable.typeCodes.get(Integer.parseInt(messageMap.get("notice_type").toString())));		
		message.setUnread(true);
		message.setUniKey(messageMap.get("noticeid").toString());			
		
		// From here the volume, ticker text, target activity and notification steps match
		// handleNotice.
		VolumeUtils.setVolumeRatio(context, 0.75f, 5);
		// 弹出通知
		String tickerText = "";
		switch (message.getServiceType()) {
		case 1:
			tickerText = context.getResources().getString(
					ResourceUtil.getStringResourceId(context,
							"push_tickerText_notice_type_"
									+ messageMap.get("notice_type")
											.toString()));
			break;
		case 10000:
		case 20000:
			tickerText = (String) messageMap.get("description");
			break;
		default:
			break;
		}

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Class<?> clazz = AlarmTypeTable.resolveActivity(message
				.getServiceType(), messageMap.get("opentype") != null ? messageMap
				.get("opentype").toString() : null,
				messageMap.get("url") != null ? messageMap.get("url")
						.toString() : null);
		Intent intent = new Intent(context, clazz);
		BedFriendUserInfoActivity6.sShowAvatar = false;
		intent.putExtra("msgProcessorName",
				AlarmTypeTable.typeNames.get(message.getServiceType()));
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				R.string.app_name, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (Build.VERSION.SDK_INT < 11) {
			Notification notification = new Notification();
			notification.icon = R.drawable.ic_launcher;
			notification.when = System.currentTimeMillis();
			notification.sound = Uri
					.parse("android.resource://" + context.getPackageName()
							+ "/" + R.raw.notice);
			notification.vibrate = new long[] { 1000, 1000, 1000, 1000,
					1000 };
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.tickerText = context.getResources().getString(
					R.string.app_name);
			notification.setLatestEventInfo(context, notification.tickerText,
					tickerText, contentIntent);

			notificationManager.notify(AlarmTypeTable.typeNotifyIds
					.get(message.getServiceType()), notification);
		} else {
			Notification.Builder builder = new Notification.Builder(context);
			long[] vibrate = new long[] { 1000, 1000, 1000, 1000, 1000 };
			builder.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.ic_launcher)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setContentTitle(
							context.getResources().getString(
									R.string.app_name)).setContentText(
							tickerText).setSound(
							Uri.parse("android.resource://"
									+ context.getPackageName() + "/"
									+ R.raw.notice));
			builder.setVibrate(vibrate);

			Notification notification = null;
			if (Build.VERSION.SDK_INT < 16) {
				notification = builder.getNotification();
			} else {
				notification = builder.build();
			}
			notificationManager.notify(AlarmTypeTable.typeNotifyIds
					.get(message.getServiceType()), notification);
		}
	}

	@Override
	public List<Message2> queryAlarms(Context context, String[] resultColums,
			String whereClause, String[] whereArgs) {
		// Passes the caller's projection, where clause and arguments unchanged to the all_messages
		// query, with defaultType as the final argument.
		MessageDao messageDao = new MessageDao();
		List<Message2> lst = messageDao.query(context,
				"all_messages", resultColums,
				whereClause, whereArgs, null, null, null, defaultType);
		return lst;
	}

	@Override
	public boolean updateAlarm(Context context, Message2 alarmContent, int id) {
		MessageDao messageDao = new MessageDao();
		// Writes the whole message's ContentValues to the row with this id and returns
		// MessageDao's success result.
		return messageDao.update(context, alarmContent.toContentValues(), id);
	}

	@Override
	public Map<String, String> buildParams(int messageType,
			Object... expressionContent) {
		// Notices need no parameters, so callers get null.
		return null;
	}

	/**
	 * 取消通知栏中对应类型的通知消息,未指定类型时全部取消
	 * */
	public void cancelNotices(Context context, String... types) {
		// Any exception in either branch is caught and dropped here, which also stops the
		// remaining cancels for that call.
		try {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (types.length == 0) {
				// With no types given, every notification id held in typeNotifyIds is cancelled by
				// index over its values.
				for (int i = 0; i < AlarmTypeTable.typeNotifyIds.size(); i++) {
					notificationManager.cancel(AlarmTypeTable.typeNotifyIds
							.valueAt(i));
				}
			} else {
				for (int i = 0; i < types.length; i++) {
					// Each type name is mapped through typeIds to a service type and then through
					// typeNotifyIds to the notification id to cancel.
					notificationManager.cancel(AlarmTypeTable.typeNotifyIds
							.get(AlarmTypeTable.typeIds.get(types[i])));
				}
			}
		} catch (Exception e) {
		}

	}
	/**
	 * 增加动作标示计数并发送新消息广播
	 */
	public void sendInstructBroadcast(Context context, String action) {	
		// If USERID is absent the preferences name becomes null_instruct_flag; otherwise each user
		// has a file such as 42_instruct_flag for user id 42.
		String userId = (String) UserInfoUtil.loadUserInfo(context).get("USERID");
		SharedPreferences sp = context.getSharedPreferences(new StringBuilder().append(userId).append("_instruct_flag").toString(),Context.MODE_PRIVATE);
		// A missing counter reads as 0, so the first call for an action stores 1.
		int count = sp.getInt(action, 0);
		// commit writes synchronously, so the new count is saved before the broadcast below goes
		// out.
		sp.edit().putInt(action, ++count).commit();
		
    	Intent intent = new Intent();
		intent.setAction(MsgCenterNewIncomeReceiver.newMsgAction);
		// The broadcast carries the action name only, not the count.
		intent.putExtra("action", action);
		context.sendBroadcast(intent);
	}

	/**
	 * 更新动作标示: ignore 为 true 时清零,否则减一(不小于0)
	 */
	public void updateInstructFlag(Context context, String action, boolean ignore) {
		// Uses the same per-user preferences file as sendInstructBroadcast, so both methods act on
		// the same counters.
		String userId = (String) UserInfoUtil.loadUserInfo(context).get("USERID");
		SharedPreferences sp = context.getSharedPreferences(new StringBuilder().append(userId).append("_instruct_flag").toString(),Context.MODE_PRIVATE);
		if(ignore) {
			sp.edit().putInt(action, 0).commit();
		}
		else {
			// Decrements but never goes below zero: a stored 3 becomes 2, and a stored 0 or a
			// missing entry is written as 0.
			sp.edit().putInt(action, sp.getInt(action, 0) == 0? 0: sp.getInt(action, 0) - 1).commit();
		}
	}
	public int getInstructFlag(Context context, String action) {
		String userId = (String) UserInfoUtil.loadUserInfo(context).get("USERID");
		SharedPreferences sp = context.getSharedPreferences(new StringBuilder().append(userId).append("_instruct_flag").toString(),Context.MODE_PRIVATE);
		// An action that was never counted reads as 0.
		return sp.getInt(action, 0);
	}
}
