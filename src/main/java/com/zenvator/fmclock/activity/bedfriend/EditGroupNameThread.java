/*
 * Background thread that posts a group-rename request as JSON to the server. It stores the raw
 * reply in the activity's pendingText, then sends what 0 to messageHandler, which reads that
 * field.
 */
package com.zenvator.fmclock.activity.bedfriend;

import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.util.HttpUtil;

import org.json.JSONObject;

class EditGroupNameThread extends Thread {
	final EditGroupNameActivity activity;

	 EditGroupNameThread(EditGroupNameActivity editgroupnameactivity) {
		this.activity = editgroupnameactivity;
	}

	@Override
	public void run() {
		try {
			StringBuffer stringbuffer = new StringBuffer();
			stringbuffer.append("{\"interfaceName\":\"EideGangName\",");
			stringbuffer.append("\"parameter\":{\"gid\":\"");
			// the user-entered name is escaped as a JSON string literal
			stringbuffer.append(activity.groupKey).append("\",\"gname\":").append(JSONObject.quote(activity.inputName)).append(",").append("\"creator\":\"")
					.append(activity.userId).append("\"}}");
			
			// pendingText is assigned before the message is sent, so the handler sees this reply.
			// If anything here throws, the exception is dropped and no message is sent.
			activity.pendingText = HttpUtil.httpPostForm(ServerUrls.serverUrl, stringbuffer.toString());
			activity.messageHandler.sendEmptyMessage(0);
		} catch (Exception e) {
		}
	}
}
