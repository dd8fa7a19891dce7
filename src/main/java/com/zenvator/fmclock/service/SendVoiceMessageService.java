/*
 * Uploads a sender's queued voice messages one by one and records each outcome in the local
 * message table. The first start with an intent reads the sender id, creates the DAO and launches
 * one MessageSendLoop thread; later starts to the same instance change nothing. The loop sends
 * each pending message through sendMessage, which posts it as a multipart form and marks it sent
 * or failed, and re-reads the queue when it runs dry. A SharedPreferences flag is set on that
 * first start and cleared in onDestroy, so other components can ask isExecuting.
 */
package com.zenvator.fmclock.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.db.send_voicemessage.S_VoiceMessage;
import com.zenvator.fmclock.db.send_voicemessage.VoiceMessageDao;
import com.zenvator.fmclock.util.JsonParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SendVoiceMessageService extends Service {

	private static String PREFS_NAME = "SendVoiceMessageService_Executing";
	private static String KEY_EXECUTING = "SendVoiceMessageService_Executing";

	private VoiceMessageDao dbHelper;
	private int senderId;
	@Deprecated
	private int messageType;

	/**
	 * Read from the preference file, so the answer is shared across components and outlives the
	 * service instance; false until a first start sets it.
	 */
	public static boolean isExecuting(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
		return prefs.getBoolean(KEY_EXECUTING, false);
	}

	public static void setExecuting(Context ctx, boolean newState) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
		prefs.edit().putBoolean(KEY_EXECUTING, newState).commit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (dbHelper == null && intent == null) {
			// Restarted without the original extras: nothing to send for an unknown sender.
			stopSelf(startId);
			return Service.START_STICKY;
		}
		// dbHelper doubles as the started marker, so only the first start with an intent reads the
		// extras; a missing sender extra reads 0.
		if (dbHelper == null) {
			setExecuting(this, true);
			dbHelper = new VoiceMessageDao();
			senderId = intent.getIntExtra("sender", 0);
			messageType = intent.getIntExtra("type", 1);
			new MessageSendLoop().start();
		}
		return Service.START_STICKY;
	}

	private class MessageSendLoop extends Thread {

		public void run() {
			List<S_VoiceMessage> messages = dbHelper.queryPending(
					SendVoiceMessageService.this, senderId);
			// Counts how often the list runs dry; re-queries happen for counts 1 to 9, so the loop
			// ends on the tenth time it empties, and at once whenever a re-query comes back empty.
			int timeout = 0;
			while (messages.size() > 0) {
				S_VoiceMessage message = messages.get(0);
				sendMessage(message);

				messages.remove(0);

				if (messages.size() <= 0) {
					timeout++;
					if (timeout < 10) {
						messages = dbHelper.queryPending(
								SendVoiceMessageService.this, senderId);
					}
				}
			}
			// Stops the whole service, whose onDestroy clears the executing flag.
			stopSelf();
		}
	}

	private SimpleDateFormat dateFormat;

	public void sendMessage(S_VoiceMessage msg) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost request = null;
			httpClient.getParams().setParameter("http.protocol.version",
					HttpVersion.HTTP_1_1);

			// Type 1 goes to the friend upload URL, type 2 to the group one; any other type leaves
			// request null, so setEntity throws and the catch records state 2.
			if (msg.type == 1) {
				// 上传单独留言提交地址
				request = new HttpPost(ServerUrls.uploadFriendRingUrl);
				DebugLog.log(null, "发送单独留言", getClass());
			} else if (msg.type == 2) {
				// 上传群留言提交地址
				request = new HttpPost(ServerUrls.uploadGangRingUrl);
				DebugLog.log(null, "发送群留言", getClass());
			}

			File file = new File(msg.path);
			FileBody fileBody = new FileBody(file);
			MultipartEntity multipartEntity = new MultipartEntity();

			// 1 音频文件地址
			multipartEntity.addPart("rpath", fileBody);
			// 2 发送用户编号
			StringBody fmnumber = new StringBody(
					String.valueOf(msg.sender));
			multipartEntity.addPart("fmnumber", fmnumber);

			// 3 给好友发送 friendfmnumber --- 群发为gid
			if (msg.type == 1) {
				StringBody friendfmnumber = new StringBody(
						String.valueOf(msg.toFmId));
				multipartEntity.addPart("friendfmnumber", friendfmnumber);
			} else if (msg.type == 2) {
				StringBody gid = new StringBody(
						String.valueOf(msg.toFmId));
				multipartEntity.addPart("gid", gid);
			}

			// 4 留言时长
			StringBody ringtime = new StringBody(
					String.valueOf(msg.durationTime));
			multipartEntity.addPart("ringtime", ringtime);

			// 5 留言时间
			if (dateFormat == null) {
				dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			}
			Date date = new Date();
			// receiveDate is taken as epoch milliseconds and only the calendar day, in yyyy-MM-dd
			// form, is sent; the time of day is dropped.
			date.setTime(msg.receiveDate);
			StringBody playtime = new StringBody(
					dateFormat.format(date));
			multipartEntity.addPart("playtime", playtime);

			request.setEntity(multipartEntity);

			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			// A response with no body leaves the message's stored state unchanged.
			if (entity != null) {
				String jsonResult = EntityUtils.toString(entity);
				DebugLog.log(null, "上传：" + jsonResult, getClass());

				JsonParser jsonParser = new JsonParser();
				String status = (String) jsonParser.parseJsonToStringMap(
						jsonResult, new HashMap<>()).get("status");
				// "success" stores state 1 (sent); any other status stores state 2 (failed), as
				// does a missing status, which throws.
				if (status.equals("success")) {
					// 返回成功
					S_VoiceMessage utils = new S_VoiceMessage();
					utils.state = 1;
					dbHelper.update(this, msg.id, utils);
				} else {
					// 返回失败
					S_VoiceMessage utils = new S_VoiceMessage();
					utils.state = 2;
					dbHelper.update(this, msg.id, utils);
				}
			}
		} catch (Exception e) {
			// Any failure in building, sending or parsing marks the message failed (state 2).
			S_VoiceMessage utils = new S_VoiceMessage();
			utils.state = 2;
			dbHelper.update(this, msg.id, utils);
		} finally {
			// Each call makes its own client, so its connection manager is shut down here whatever
			// the outcome.
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		setExecuting(this, false);
	}
}
