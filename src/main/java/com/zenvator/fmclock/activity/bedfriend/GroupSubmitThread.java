/*
 * Background thread that builds a JSON request from the activity's selected buddies and posts it
 * to the server. Mode 0 creates a new group under a default name with the user as creator; any
 * other mode adds the buddies to the existing group groupId. The raw reply goes to extraText, then
 * what 1 is sent to the activity's handler, which reads that field.
 */
package com.zenvator.fmclock.activity.bedfriend;

import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.util.HttpUtil;

class GroupSubmitThread extends Thread {
	final AddFriendToGroup activity;

	GroupSubmitThread(AddFriendToGroup addfriendtogroup) {
		this.activity = addfriendtogroup;
	}
	@Override
	public void run() {
		StringBuilder builder = new StringBuilder();
		// 判断是新建群还是修改群
		if (activity.mode == 0) {// 新建群
			builder.append("{")
					.append("\"interfaceName\":\"CreateGang\",")
					.append("\"parameter\":{").append("\"gname\":")
					.append("\"未命名\",").append("\"members\":[");
			// Each fm number is quoted; all but the last are followed by a comma, and the last one
			// closes the array, e.g. buddies A and B give ["A","B"], before the next key.
			for (int i = 0; i < activity.selectedBuddies.size(); i++) {
				if (i < activity.selectedBuddies.size() - 1) {
					builder.append("\""
							+ ((Buddy) activity.selectedBuddies.get(i)).fmNumber
							+ "\",");
				} else {
					builder.append("\""
							+ ((Buddy) activity.selectedBuddies.get(i)).fmNumber
							+ "\"],");
				}

			}
			builder.append("\"creator\":\"").append(activity.userId).append("\"}}");
		} else {// 修改群
			builder.append("{")
					.append("\"interfaceName\":\"JoinGang\",")
					.append("\"parameter\":{").append("\"gid\":\"")
					.append(activity.groupId).append("\",")
					.append("\"members\":[");
			for (int i = 0; i < activity.selectedBuddies.size(); i++) {
				if (i < activity.selectedBuddies.size() - 1) {
					builder.append("\""
							+ ((Buddy) activity.selectedBuddies.get(i)).fmNumber
							+ "\",");
				} else {
					builder.append("\""
							+ ((Buddy) activity.selectedBuddies.get(i)).fmNumber
							+ "\"],");
				}

			}
			builder.append("\"fmnumber\":\"").append(activity.userId).append("\"}}");
		}
		// extraText is written before the message is sent, so the handler reads this reply.
		activity.extraText = HttpUtil.httpPostForm(ServerUrls.serverUrl, builder.toString());
		activity.handler.sendEmptyMessage(1);
	}
}
