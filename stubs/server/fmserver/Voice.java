/* Part of the stand-in for the app's own server (see FmServer): voice messages and alarm notices shared with friends. */
package fmserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Voice messages: an upload (to a friend, to a group, or to a list of both) stores the audio under
 * /voice/ and one record per recipient. A user is addressed only by his friends, and a group only
 * by its members; a group's record goes to each member but the sender and those who muted the
 * group (friendships, groups and mutes are the Friends part's). A recipient lists his records
 * from their play day on (GetAllRecordList) and deletes each after fetching its audio (DelRecord);
 * the audio stays served until the last record that names it is deleted.
 * Alarm notices: PushAlarmNotice stores one notice per recipient, chosen by the same rule, with
 * the alarm under "info"; PullAlarmNotice lists a user's notices until ChangeNoticePullState marks
 * them delivered, so each is delivered once.
 */
class Voice extends Area {

	static final String NO_SUCH_NUMBER = "该FM号不存在";
	static final String NO_AUDIO = "没有收到录音文件";

	/** One recipient's copy of a voice message. */
	static class Record {
		String rid;
		/** Who lists it: the recipient's FM number. */
		String owner;
		String sender;
		/** The group it was sent to, or null for a message to a friend. */
		String gid;
		/** Where its audio is served on this server. */
		String path;
		String ringtime;
		/** yyyy-MM-dd. */
		String createtime;
		/** yyyy-MM-dd: the day it is meant for; listed from then on. */
		String playtime;
	}

	final List<Record> records = new ArrayList<Record>();
	/** Recipient's FM number -> his notices not yet marked delivered, by noticeid. */
	final Map<String, Map<String, JSONObject>> notices = new LinkedHashMap<String, Map<String, JSONObject>>();
	private int nextRid = 1;
	private int nextAudio = 1;
	private int nextNotice = 1;

	Voice(FmServer server) {
		super(server);
	}

	@Override
	Object api(String name, JSONObject p) throws Exception {
		switch (name) {
		case "GetAllRecordList":
			return recordList(p.optString("fmnumber"));
		case "DelRecord":
			return delRecord(p.optString("rid"));
		case "PushAlarmNotice":
			return pushAlarmNotice(p);
		case "PullAlarmNotice":
			return pullAlarmNotice(p.optString("fmnumber"));
		case "ChangeNoticePullState":
			return changeNoticePullState(p.optJSONArray("ids"));
		default:
			return null;
		}
	}

	@Override
	Object route(String path, Map<String, String> query, byte[] body, HttpExchange ex) throws Exception {
		switch (path) {
		case "/servlet/UploadRingServlet":
			return upload(FmServer.multipart(ex, body), null);
		case "/servlet/UploadFriendRingServlet":
			return upload(FmServer.multipart(ex, body), "1");
		case "/servlet/UploadGangRingServlet":
			return upload(FmServer.multipart(ex, body), "2");
		default:
			return null;
		}
	}

	@Override
	void reset() {
		records.clear();
		notices.clear();
		nextRid = 1;
		nextAudio = 1;
		nextNotice = 1;
	}

	/**
	 * H10 (type null: "accept_user" lists users and groups), H11 (type "1": "friendfmnumber") and
	 * H12 (type "2": "gid"). Stores the audio once and a record for each recipient.
	 */
	private JSONObject upload(Map<String, Object> parts, String type) throws Exception {
		String sender = text(parts, "fmnumber");
		if (!server.accountsByNumber.containsKey(sender)) {
			return FmServer.fail(NO_SUCH_NUMBER);
		}
		if (!(parts.get("rpath") instanceof byte[]) || ((byte[]) parts.get("rpath")).length == 0) {
			return FmServer.fail(NO_AUDIO);
		}
		JSONArray to = new JSONArray();
		if (type == null) {
			to = new JSONArray(text(parts, "accept_user").isEmpty() ? "[]" : text(parts, "accept_user"));
		} else {
			to.put(new JSONObject().put("userid", text(parts, type.equals("1") ? "friendfmnumber" : "gid"))
					.put("usertype", type));
		}
		if (to.length() == 0) {
			return FmServer.fail("没有接收者");
		}
		Map<String, String> owners = new LinkedHashMap<String, String>();
		JSONArray sent = new JSONArray();
		for (int i = 0; i < to.length(); i++) {
			JSONObject u = to.getJSONObject(i);
			String error = recipients(sender, u.optString("userid"), u.optString("usertype"), owners);
			if (error != null) {
				return FmServer.fail(error);
			}
			sent.put(u.optString("usertype").equals("2")
					? new JSONObject().put("ringtype", "2").put("gid", u.optString("userid"))
					: new JSONObject().put("ringtype", "1").put("fmnumber", u.optString("userid")));
		}
		String path = "/voice/" + nextAudio++ + ".mp3";
		server.uploads.put(path, (byte[]) parts.get("rpath"));
		for (Map.Entry<String, String> o : owners.entrySet()) {
			Record r = new Record();
			r.rid = String.valueOf(nextRid++);
			r.owner = o.getKey();
			r.sender = sender;
			r.gid = o.getValue();
			r.path = path;
			r.ringtime = text(parts, "ringtime");
			r.createtime = FmServer.today();
			r.playtime = text(parts, "playtime").isEmpty() ? r.createtime : text(parts, "playtime");
			records.add(r);
		}
		// Only the list upload (H10) is answered with what it sent; the app reads the others'
		// replies with a parser that stops at an array.
		return type == null ? FmServer.ok().put("records", sent) : FmServer.ok();
	}

	/**
	 * Adds to owners (recipient -> group id, or null for a friend) who gets what the sender sends
	 * to one user or group; returns the error text when that address is not the sender's to use.
	 */
	private String recipients(String sender, String userid, String usertype, Map<String, String> owners) {
		Friends friends = friends();
		if (usertype.equals("2")) {
			Friends.Gang g = friends == null ? null : friends.gangs.get(userid);
			if (g == null) {
				return Friends.NO_SUCH_GROUP;
			}
			if (!g.members.containsKey(sender)) {
				return Friends.NOT_MEMBER;
			}
			for (String member : g.members.keySet()) {
				if (!member.equals(sender) && !friends.muted(userid, member)) {
					owners.put(member, userid);
				}
			}
			return null;
		}
		if (!server.accountsByNumber.containsKey(userid)) {
			return NO_SUCH_NUMBER;
		}
		if (friends == null || !friends.friends(sender, userid)) {
			return Friends.NOT_FRIENDS;
		}
		owners.put(userid, null);
		return null;
	}

	/** J18: the user's records whose play day has come; the list goes as a JSON string, as the app expects. */
	private JSONObject recordList(String fmnumber) throws Exception {
		if (!server.accountsByNumber.containsKey(fmnumber)) {
			return FmServer.fail(NO_SUCH_NUMBER);
		}
		JSONArray friendList = new JSONArray();
		JSONArray gangList = new JSONArray();
		String today = FmServer.today();
		for (Record r : records) {
			if (r.owner.equals(fmnumber) && r.playtime.compareTo(today) <= 0) {
				JSONObject o = new JSONObject().put("rid", r.rid).put("ringpath", "http://radio.example" + r.path)
						.put("ringtime", r.ringtime).put("createtime", r.createtime);
				if (r.gid == null) {
					friendList.put(o.put("fmnumber", r.sender));
				} else {
					gangList.put(o.put("gid", r.gid));
				}
			}
		}
		String list = new JSONObject().put("friendRecordlist", friendList).put("gangRecordlist", gangList).toString();
		return FmServer.ok().put("recordlist", list);
	}

	/** J19: the record is gone; its audio too once no other record names it. */
	private JSONObject delRecord(String rid) throws Exception {
		for (Iterator<Record> it = records.iterator(); it.hasNext();) {
			Record r = it.next();
			if (r.rid.equals(rid)) {
				it.remove();
				boolean used = false;
				for (Record other : records) {
					used |= other.path.equals(r.path);
				}
				if (!used) {
					server.uploads.remove(r.path);
				}
				return FmServer.ok();
			}
		}
		return FmServer.fail("没有这条留言");
	}

	/** J20: one notice per recipient, holding the alarm (notice_para) under "info". */
	private JSONObject pushAlarmNotice(JSONObject p) throws Exception {
		String sender = p.optString("send_userid");
		if (!server.accountsByNumber.containsKey(sender)) {
			return FmServer.fail(NO_SUCH_NUMBER);
		}
		JSONArray users = p.optJSONArray("users");
		if (users == null || users.length() == 0) {
			return FmServer.fail("没有接收者");
		}
		List<JSONObject> made = new ArrayList<JSONObject>();
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			Map<String, String> owners = new LinkedHashMap<String, String>();
			String error = recipients(sender, u.optString("userid"), u.optString("usertype"), owners);
			if (error != null) {
				return FmServer.fail(error);
			}
			for (String owner : owners.keySet()) {
				JSONObject notice = new JSONObject().put("noticeid", "an-" + nextNotice++)
						.put("notice_type", p.optString("notice_type", "1")).put("system_type", p.optString("system_type", "1"))
						.put("userid", u.optString("userid")).put("usertype", u.optString("usertype"))
						.put("send_userid", sender).put("openid", p.optString("openid"))
						.put("info", info(p.optJSONObject("notice_para")));
				made.add(notice.put("owner", owner));
			}
		}
		for (JSONObject notice : made) {
			String owner = (String) notice.remove("owner");
			Map<String, JSONObject> mine = notices.get(owner);
			if (mine == null) {
				notices.put(owner, mine = new LinkedHashMap<String, JSONObject>());
			}
			mine.put(notice.getString("noticeid"), notice);
		}
		return FmServer.ok();
	}

	/** The alarm of a notice with every value as text: the app reads a notice with its string-only parser. */
	private static JSONObject info(JSONObject para) throws Exception {
		JSONObject info = new JSONObject();
		for (Iterator<String> keys = para == null ? new ArrayList<String>().iterator() : para.keys(); keys.hasNext();) {
			String key = keys.next();
			info.put(key, para.get(key).toString());
		}
		return info;
	}

	/** J21: the notices not yet marked delivered. */
	private JSONObject pullAlarmNotice(String fmnumber) throws Exception {
		if (!server.accountsByNumber.containsKey(fmnumber)) {
			return FmServer.fail(NO_SUCH_NUMBER);
		}
		JSONArray list = new JSONArray();
		Map<String, JSONObject> mine = notices.get(fmnumber);
		for (JSONObject n : mine == null ? new ArrayList<JSONObject>() : mine.values()) {
			list.put(n);
		}
		return FmServer.ok().put("noticelist", list);
	}

	/** J22: the notices are delivered and no longer pulled. */
	private JSONObject changeNoticePullState(JSONArray ids) throws Exception {
		for (int i = 0; ids != null && i < ids.length(); i++) {
			for (Map<String, JSONObject> mine : notices.values()) {
				mine.remove(ids.optString(i));
			}
		}
		return FmServer.ok();
	}

	private Friends friends() {
		for (Area a : server.areas) {
			if (a instanceof Friends) {
				return (Friends) a;
			}
		}
		return null;
	}

	private static String text(Map<String, Object> parts, String name) {
		Object v = parts.get(name);
		return v instanceof String ? ((String) v).trim() : "";
	}
}
