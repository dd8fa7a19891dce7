/*
 * Sends the request built by FriendOperateDialogListener and reports to the details activity's
 * handler: what 0 when the reply's status is success, what 1 otherwise. BuddyDetailsHandler treats
 * what 0 as a completed delete.
 */
package com.zenvator.fmclock.activity.bedfriend;

import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;

import java.util.HashMap;

class FriendOperateRunnable implements Runnable {
	final FriendOperateDialogListener owner;
	private final String params;

	FriendOperateRunnable(FriendOperateDialogListener friendoperatedialoglistener, String params) {
		this.owner = friendoperatedialoglistener;
		this.params = params;
	}

	@Override
	public void run() {
		String response = HttpUtil.httpPostForm(ServerUrls.serverUrl, params);
		// When the reply is null, nothing is posted to the handler.
		if (response != null) {
			HashMap<String, String> resultMap = new HashMap<String, String>();
			JsonParser jsonParser = new JsonParser();
			// Only the status entry of the parsed reply map is read.
			String status = (String) jsonParser.parseJsonToStringMap(response, resultMap).get("status");
			if (status.equals("success")) {
				owner.activity.handler.sendEmptyMessage(0);
			} else {
				owner.activity.handler.sendEmptyMessage(1);
			}
		}
	}
}
