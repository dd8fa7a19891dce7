package com.zenvator.fmclock.activity.bedfriend;

import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.UserInfoUtil;

import java.util.Map;

class BedFriendShardCallPushThread extends Thread {
	BedFriendShardCallVoiceToFriend a;

	BedFriendShardCallPushThread(BedFriendShardCallVoiceToFriend a) {
		this.a = a;
	}

	@Override
	public void run() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder
				.append("{\"parameter\":{\"openid\":\""
						+ AppConfig.openId
						+ "\",\"system_type\":\""
						+ "1"
						+ "\",\"protocol_version\":\""
						+ "9"
						+ "\",\"users\":[");
		// Rebuilt from checkedStates, which must be index-aligned with friends. The handler later
		// reads this list to store the buddies field.
		a.selectedBuddies.clear();
		for(int i=0;i<a.friends.size();i++){
			if(a.checkedStates.get(i).equals(true)){
				a.selectedBuddies.add(a.friends.get(i));
			}
		}
		int buddyType;
		for (int i = 0; i < a.selectedBuddies.size(); i++) {
			// usertype 2 for flag 3 and 1 otherwise. This must match the 2_/1_ prefixes the
			// handler stores.
			if (a.selectedBuddies.get(i).flag == 3) {
				buddyType = 2;
			} else {
				buddyType = 1;
			}
			// A comma after every entry but the last keeps the array valid. An empty selection
			// gives [].
			if (i < a.selectedBuddies.size() - 1) {
				stringBuilder.append("{\"userid\":\"" + a.selectedBuddies.get(i).fmNumber + "\",\"usertype\":\""
						+ buddyType + "\"},");
			} else {
				stringBuilder.append("{\"userid\":\"" + a.selectedBuddies.get(i).fmNumber + "\",\"usertype\":\""
						+ buddyType + "\"}");
			}
		}

		Map<String, String> userInfo = UserInfoUtil.loadUserInfo(a);

		stringBuilder.append("],\"notice_type\":\"1"
				+ "\",\"send_userid\":\"" + userInfo.get("USERID")
				+ "\",\"notice_para\":");
		// voiceInfo must be a complete JSON value followed by a comma, because message_type is
		// appended next as another field of parameter.
		stringBuilder.append(a.voiceInfo);
		stringBuilder.append("\"message_type\":\"0\"},");
		stringBuilder.append("\"interfaceName\":\"PushAlarmNotice\"}");

		DebugLog.log(null, "分享闹钟：" + stringBuilder.toString(),
				BedFriendShardCallVoiceToFriend.class);
		String url = ServerUrls.apiUrl;
		// Runs off the UI thread. The handler reads responseText in message 1 and treats null as a
		// timeout.
		a.responseText = HttpUtil.httpPostForm(url, stringBuilder.toString());
		a.handler.sendEmptyMessage(1);
	}

}
