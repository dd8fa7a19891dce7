/*
 * Posts a prepared friend-operation request to the server and reports the outcome to the details
 * activity's handler: what 2 when the reply's status is success, what 3 otherwise.
 */
package com.zenvator.fmclock.activity.bedfriend;

import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;

import java.util.HashMap;

class FriendOperateResultRunnable implements Runnable {
	final BedFriendBuddyDetailsActivity activity;
	private final String params;

	FriendOperateResultRunnable(BedFriendBuddyDetailsActivity bedfriendbuddydetailsactivity, String params) {
		this.activity = bedfriendbuddydetailsactivity;
		this.params = params;
	}

	@Override
	public void run() {
		String response = HttpUtil.httpPostForm(ServerUrls.serverUrl, params);
		// When the reply is null, no message is posted to the handler.
		if (response != null) {
			HashMap<String, String> resultMap = new HashMap<String, String>();
			JsonParser jsonParser = new JsonParser();
			// The reply is parsed into a string map and only its status entry is read.
			String status = (String) jsonParser.parseJsonToStringMap(response, resultMap).get("status");
			if (status.equals("success")) {
				activity.handler.sendEmptyMessage(2);
			} else {
				activity.handler.sendEmptyMessage(3);
			}
		}
	}
}
