/*
 * Background job that shares an alarm with chosen friends. It reads the buddy list, the alarm and
 * the share string from the fragment's arguments, then builds a PushAlarmNotice JSON request by
 * hand. It posts the request to the API URL and hands the server's reply to the fragment's handler
 * as message 0. The fragment's sending flag is raised at the start; this runnable does not clear
 * it.
 */
package com.zenvator.fmclock.activity.fragment;

import android.os.Bundle;
import android.os.Message;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.UserInfoUtil;

final class ShareAlarmSendRunnable implements Runnable {
	final ShareAlarmSend2CallFriendFragment fragment;

	ShareAlarmSendRunnable(ShareAlarmSend2CallFriendFragment fragment) {
		this.fragment = fragment;
	}

	public void run() {
		fragment.sending = true;
		Bundle args = fragment.getArguments();
		// The buddy list must be in the arguments, since its size and entries are read below.
		fragment.buddies = args.getParcelableArrayList("ShareAlarmSend2CallFriendFragment.BUDDY_LIST");
		fragment.alarmItem = (AlarmItem) args.getParcelable("ShareAlarmSend2CallFriendFragment.ALARM_4_SHARE");
		fragment.shareAlarmString = args.getString("ShareAlarmSend2CallFriendFragment.ALARM_STRING_4_SHARE");
		fragment.alarmUuid = args.getString("ShareAlarmSend2CallFriendFragment.ALARM_UUID_4_SHARE");

		StringBuilder s_alarm_share = new StringBuilder();
		s_alarm_share.append("{\"parameter\":{\"openid\":\"" + AppConfig.openId + "\","
				+ "\"system_type\":\"1\"," + "\"protocol_version\":\"9\"," + "\"users\":[");

		for (int i = 0; i < fragment.buddies.size(); i++) {
			// Buddy flag 3 maps to usertype 2; every other flag maps to 1.
			int usertype = fragment.buddies.get(i).flag == 3 ? 2 : 1;
			// Only the last user object is written without a trailing comma. For example, two
			// buddies produce {...},{...} inside the users array.
			if (i < fragment.buddies.size() - 1) {
				s_alarm_share
						.append("{\"userid\":\"" + fragment.buddies.get(i).fmNumber
								+ "\",\"usertype\":\"" + usertype + "\"},");
			} else {
				s_alarm_share
						.append("{\"userid\":\"" + fragment.buddies.get(i).fmNumber
								+ "\",\"usertype\":\"" + usertype + "\"}");
			}
		}
		// send_userid is the USERID entry from the stored user info.
		s_alarm_share
				.append("],"
						+ "\"notice_type\":\"1\","
						+ "\"send_userid\":\""
						+ UserInfoUtil.loadUserInfo(fragment.getActivity()).get("USERID")
						+ "\"," + "\"notice_para\":");

		// shareAlarmString goes in as is, and the next append starts at "message_type" with no comma,
		// so shareAlarmString must bring its own trailing comma.
		s_alarm_share.append(fragment.shareAlarmString);
		s_alarm_share.append("\"message_type\":\"0\"" + "},\"interfaceName\":\"PushAlarmNotice\"}");

		DebugLog.log(null, "分享闹钟：" + s_alarm_share.toString(), getClass());

		String result = HttpUtil.httpPostForm(ServerUrls.apiUrl, s_alarm_share.toString());
		DebugLog.log(null, "服务器返回：" + result, getClass());
		// The raw reply string goes unparsed as msg.obj, with what set to 0.
		Message msg = fragment.handler.obtainMessage(0, result);
		fragment.handler.sendMessage(msg);
	}
}
