/*
 * Handler for the notifications screen. Message 1 carries the server's notice list as JSON. On
 * success it fills pendingIds with each raw notice and selectedIds with each noticeid, then starts
 * FetchTask(2) on a new thread. Message 2 carries another server reply. On success the pending
 * notices go to the default provider, the last through handleNotice and the rest through
 * storeNotice, and the messages are reloaded.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.os.Handler;
import android.os.Message;

import com.zenvator.fmclock.common_data_process.alarm_share.NoticeMessageProcessor;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.util.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BedFriendV9NotificationsHandler extends Handler {
	BedFriendV9NotificationsActivity activity;

	BedFriendV9NotificationsHandler(BedFriendV9NotificationsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 从网络中获取到通知信息结束时，拿到信息，并更新到数据库中
		case 1:
			try {
				String jsonResult = (String) msg.obj;
				// A null obj throws NullPointerException, which the catch below swallows, so the
				// lists stay as they were.
				if (!jsonResult.equals(null) && !jsonResult.equals("")) {
					activity.pendingIds.clear();
					activity.selectedIds.clear();
					JsonParser jp = new JsonParser();
					Map<String, Object> jm = new HashMap<String, Object>();
					jm = jp.parseJsonToObjectMap(jsonResult, jm);
					JSONObject reader = new JSONObject(jsonResult);
					// Read before the status check, so a reply without noticelist throws
					// JSONException and skips the update.
					JSONArray jaJsonArray = reader.getJSONArray("noticelist");
					if (jm.get("status").equals("success")) {
							List<Map<String, String>> noticeList = (List<Map<String, String>>) jm
									.get("noticelist");
							// Both parses must list the notices in the same order, because index j
							// reads from each.
							for (int j = 0; j < noticeList.size(); j++) {
								activity.pendingIds.add(jaJsonArray.get(j).toString());
								activity.selectedIds.add(noticeList.get(j).get(
										"noticeid"));
							}
							// Starts a background FetchTask with argument 2.
							new Thread(activity.new FetchTask(2))
									.start();
						}
					}
			} catch (NullPointerException ne) {
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Cleared on every path through case 1, including the caught exceptions.
			activity.loading = false;// 处理完服务器返回后，将标志位恢复
			break;
		case 2:
			try {
				String aString = (String) msg.obj;
				if (!aString.equals(null) && !aString.equals("")) {
					JsonParser jp = new JsonParser();
					Map<String, Object> jm = new HashMap<String, Object>();
					jm = jp.parseJsonToObjectMap(aString, jm);
					// 服务器返回成功后，处理通知并重新加载列表
					if (jm.get("status").equals("success")) {
						NoticeMessageProcessor noticeMessageProcessor = (NoticeMessageProcessor) ProviderFactory
								.getProvider(ProviderFactory.TYPE_DEFAULT);
						for (int i = 0; i < activity.pendingIds.size(); i++) {
							// Only the last pending notice goes to handleNotice; for example,
							// three ids give storeNotice for 0 and 1 and handleNotice for 2.
							if (i == activity.pendingIds.size() - 1) {
								noticeMessageProcessor.handleNotice(activity.getSelf(),
										activity.pendingIds.get(i));
							} else {
								noticeMessageProcessor.storeNotice(activity.getSelf(),
										activity.pendingIds.get(i));
							}
						}
						activity.loadMessages();
					}
				}
			} catch (NullPointerException ne) {

			}
			break;
		default:
			break;
		}
	};
}
