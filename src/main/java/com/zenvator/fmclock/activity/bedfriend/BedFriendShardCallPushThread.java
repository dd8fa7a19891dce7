/*
 * Background thread that sends the share request. It builds a PushAlarmNotice JSON body by string
 * concatenation: each checked buddy with its number and user type, the sender's USERID and the
 * activity's voiceInfo. It posts the body to the API URL, stores the reply in responseText and
 * then sends message 1 to the activity's handler. The handler reads responseText and
 * selectedBuddies, so both are written before that message goes out.
 */
package com.zenvator.fmclock.activity.bedfriend;

import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.UserInfoUtil;

import java.util.Map;

class BedFriendShardCallPushThread extends Thread {
	BedFriendShardCallVoiceToFriend activity;

	BedFriendShardCallPushThread(BedFriendShardCallVoiceToFriend activity) {
		this.activity = activity;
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
		activity.selectedBuddies.clear();
		for(int i=0;i<activity.friends.size();i++){
			if(activity.checkedStates.get(i).equals(true)){
				activity.selectedBuddies.add(activity.friends.get(i));
			}
		}
		int buddyType;
		for (int i = 0; i < activity.selectedBuddies.size(); i++) {
			// Flag 3 maps to usertype 2 and any other flag to 1; for example, flags [3, 0] give
			// usertypes 2 and 1.
			if (activity.selectedBuddies.get(i).flag == 3) {
				buddyType = 2;
			} else {
				buddyType = 1;
			}
			// Only the last entry omits the trailing comma, so the array stays valid, and an empty
			// selection gives an empty users array.
			if (i < activity.selectedBuddies.size() - 1) {
				stringBuilder.append("{\"userid\":\"" + activity.selectedBuddies.get(i).fmNumber + "\",\"usertype\":\""
						+ buddyType + "\"},");
			} else {
				stringBuilder.append("{\"userid\":\"" + activity.selectedBuddies.get(i).fmNumber + "\",\"usertype\":\""
						+ buddyType + "\"}");
			}
		}

		Map<String, String> userInfo = UserInfoUtil.loadUserInfo(activity);

		stringBuilder.append("],\"notice_type\":\"1"
				+ "\",\"send_userid\":\"" + userInfo.get("USERID")
				+ "\",\"notice_para\":");
		// voiceInfo must be a complete JSON value followed by a comma, because message_type is
		// appended next as another field of parameter.
		stringBuilder.append(activity.voiceInfo);
		stringBuilder.append("\"message_type\":\"0\"},");
		stringBuilder.append("\"interfaceName\":\"PushAlarmNotice\"}");

		DebugLog.log(null, "分享闹钟：" + stringBuilder.toString(),
				BedFriendShardCallVoiceToFriend.class);
		String url = ServerUrls.apiUrl;
		// The handler shows a separate network toast when responseText is null.
		activity.responseText = HttpUtil.httpPostForm(url, stringBuilder.toString());
		activity.handler.sendEmptyMessage(1);
	}

}
