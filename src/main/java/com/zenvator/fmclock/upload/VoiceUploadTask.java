/*
 * Uploads a recorded voice file as an alarm sound for a set of users and groups, then stores what
 * the server accepted. run builds a JSON receiver list, posts the file with the sender number,
 * ring time and play date as a multipart request, and parses the JSON reply. On a success status
 * it saves one outgoing message row per returned record and raises a per-path usage count. It then
 * reports 1 or 0 to the listener once. run blocks on the network request and the database writes.
 */
package com.zenvator.fmclock.upload;

import android.content.ContentValues;
import android.content.Context;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.db.send_voicemessage.S_VoiceMessage;
import com.zenvator.fmclock.db.send_voicemessage.VoiceMessageDao;
import com.zenvator.fmclock.db.voicepath.VoicePathDao;
import com.zenvator.fmclock.db.voicepath.VoicePathEntity;
import com.zenvator.fmclock.util.JsonParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class VoiceUploadTask implements Runnable {
	private UploadListener listener;
	/**
	 * Epoch millis; sent as a yyyy-MM-dd date and stored unchanged as receiveDate.
	 */
	private long playTime;
	private int ringTime;
	private String filePath;
	private String[] userIds;
	private String[] groupIds;
	/**
	 * Must parse as an int when records are stored; otherwise storing stops in the catch.
	 */
	private String fmNumber;
	private Context context;

	/**
	 * @param ringTime 闹铃的时长
	 */
	public VoiceUploadTask(String[] userIds, String[] groupIds,
			String filePath, int ringTime, long playTime, String fmNumber,
			Context context) {
		this.userIds = userIds;
		this.groupIds = groupIds;
		this.filePath = filePath;
		this.ringTime = ringTime;
		this.playTime = playTime;
		this.fmNumber = fmNumber;
		this.context = context;
	}

	@Override
	public void run() {
		 boolean result = false;
		// 接收者字符串
		StringBuilder receiverBuilder = new StringBuilder();
		receiverBuilder.append("[");
		// Example: users {"7"} and groups {"9"} give
		// [{"userid":"7","usertype":"1"},{"userid":"9","usertype":"2"}].
		for (int i = 0; i < userIds.length; i++) {
			receiverBuilder.append("{").append("\"userid\":\"")
					.append(userIds[i]).append("\",\"usertype\":\"1\"}");
			if (i < userIds.length - 1) {
				receiverBuilder.append(",");
			}
		}
		// The comma between the last user and the first group is added only when both lists are
		// non-empty.
		if (groupIds.length > 0) {
			if (userIds.length > 0) {
				receiverBuilder.append(",");
			}
			for (int i = 0; i < groupIds.length; i++) {
				receiverBuilder.append("{").append("\"userid\":\"")
						.append(groupIds[i]).append("\",\"usertype\":\"2\"}");
				if (i < groupIds.length - 1) {
					receiverBuilder.append(",");
				}
			}
		}
		receiverBuilder.append("]");
		String receiver = receiverBuilder.toString();

		// 向服务器发送文件（上传 和 创建条目并发送）
		try {
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);
			
			HttpPost httpPost = new HttpPost(ServerUrls.uploadRingUrl);
			DebugLog.log(null, "请求地址："+ServerUrls.uploadRingUrl, context.getClass());
			
			MultipartEntity entity = new MultipartEntity();
			
			File file = new File(this.filePath);
			DebugLog.log(null, file.exists()+" file.exists() "+filePath, getClass());
			
			entity.addPart("rpath", new FileBody(file));
			entity.addPart("fmnumber", new StringBody(fmNumber));
			entity.addPart("ringtime", new StringBody(String.valueOf(this.ringTime)));
			entity.addPart("accept_user", new StringBody(receiver));
			
			Date date = new Date();
			date.setTime(this.playTime);
			// Formats in the device's default time zone, so only the calendar day of playTime is
			// sent.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String playtime = df.format(date);
			entity.addPart("playtime", new StringBody(playtime));
			httpPost.setEntity(entity);
			HttpResponse response = client.execute(httpPost);
			
			HttpEntity entity2 = response.getEntity();
			if (entity2 != null) {
				String resut = EntityUtils.toString(entity2);
				DebugLog.log(null, "上传："+resut, getClass());

				JsonParser parser = new JsonParser();
				Map<String, Object> map = new HashMap<String, Object>();
				map = parser.parseJsonToObjectMap(resut, map);

				Object status = map.get("status");
				// A reply with no status makes this line throw, and the catch then leaves the
				// result at 0.
				if (status.equals("success")) {
					// 上传信息入库
					result = true;
					// result is already true here, so a failure while storing records is still
					// reported as 1.
					List<Object> records = (List<Object>) map.get("records");
					{
						VoiceMessageDao voiceDao = new VoiceMessageDao();
						new VoicePathDao();
						
						for (int i = 0; i < records.size(); i++) {
							DebugLog.log(null, "数据索引号 "+i, getClass());
							Map<String, Object> record = (Map<String, Object>) records.get(i);
							
							S_VoiceMessage m = new S_VoiceMessage();
							{
								m.durationTime = ringTime;
								m.path = filePath;
								m.receiveDate = playTime;
								m.sender = Integer.parseInt(fmNumber);
								m.state = 1;
								// ringtype 1 addresses a user by fmnumber and 2 a group by gid;
								// any other value leaves type and toFmId unset.
								int ringType = Integer.parseInt(record.get("ringtype").toString());
								if (ringType == 1) {
									m.type = 1;
									m.toFmId = Integer.parseInt(record.get("fmnumber").toString());
								} else if (ringType == 2) {
									m.type = 2;
									m.toFmId = Integer.parseInt(record.get("gid").toString());
								}
								m.uploadTime = System.currentTimeMillis();
							}
							voiceDao.insert(context, m);
							DebugLog.log(null, "入库: "+m.toString(), getClass());
							
							VoicePathEntity p = new VoicePathEntity();
							{
								p.id = -1;
								p.path = m.path;
								p.count = 1;
							}
							// Each path keeps one row counting the messages that use it: a new
							// path is inserted with count 1, and a known one has its count raised
							// by one, matched by id.
							VoicePathEntity pe = VoicePathDao.queryByPath(context, p.path);
							if (pe == null) {
								VoicePathDao.insert(context, p);
								DebugLog.log(null, "入中间库: "+p.toString(), getClass());
							} else {
								ContentValues values = new ContentValues();
								values.put(VoicePathEntity.VoicePathColumns.countColumn, pe.count + 1);
								
								String selection = VoicePathEntity.VoicePathColumns.idColumn+"=?";
								String[] selectionArgs = new String[] {
									String.valueOf(pe.id)
								};
								VoicePathDao.update(context, selection, selectionArgs, values);
								DebugLog.log(null, "更新中间库: "+p.toString(), getClass());
							}
							
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.log(null, "= = = = = = "+e.toString(), getClass());
		}

		// The listener is cleared after its one callback, so a second run reports nothing.
		// onResult is called on whatever thread runs this task.
		if (listener != null) {
			listener.onResult(result ? 1 : 0);
			listener = null;
		}
	}

	public void setListener(UploadListener listener) {
		this.listener = listener;
	}

	public interface UploadListener {
		public void onResult(int resultCode);// 1:成功，0：失败
	}

}
