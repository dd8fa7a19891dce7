/* Part of the stand-in for the app's own server (see FmServer): play lists, trial plays, ad headers, spoken weather and friends' recorded rings. */
package fmserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Play lists: a content's list (/playlist.jsp, a member content's /member/tryplay.jsp, a stream of
 * tags /play.jsp and /tryplay.jsp) is a bare JSON array of {name, url, type, tags}. An alarm sends
 * contentorder, three flags for voice messages, weather and content: the list then starts with the
 * header items the flags ask for (the friends' voice messages the server holds for that FM number,
 * the spoken weather of that city), and holds the content only when the third flag is 1.
 * /ad_play.jsp gives the headers of an alarm that plays local music, and the ads. Every url is
 * audio this server serves.
 * Friends' rings: a friend's recording (/servlet/RingServlet) is kept for the user whose record
 * link he opened; /friend_ring.jsp lists that user's rings until the app reports each one
 * downloaded (/member/operate.jsp?operate=isDownLoadRing).
 */
class Playback extends Area {

	static final String BASE = "http://radio.example";

	/** A ring a friend recorded for a user. */
	static class FriendRing {
		String rid;
		/** The user it is for: the openid of his record link. */
		String openid;
		/** The openid of the friend who recorded it. */
		String friendid;
		String path;
		String ringtime;
		String backgroundring;
		String time;
		boolean downloaded;
	}

	final List<FriendRing> friendRings = new ArrayList<FriendRing>();
	private int nextRid = 1;

	Playback(FmServer server) {
		super(server);
	}

	@Override
	Object route(String path, Map<String, String> q, byte[] body, HttpExchange ex) throws Exception {
		switch (path) {
		case "/playlist.jsp":
			return alarmList(playlist(q.get("cid")), q).toString();
		case "/tryplay.jsp":
			return tryplay(q).toString();
		case "/member/tryplay.jsp":
			return alarmList(memberPlaylist(q.get("cid")), q).toString();
		case "/play.jsp":
			return alarmList(stream(q.get("cid")), q).toString();
		case "/ad_play.jsp":
			return append(headers(q), data().getJSONArray("ads")).toString();
		case "/servlet/MenuServlet":
			if (!"GetWeatherMenu".equals(q.get("interfaceName"))) {
				return null;
			}
			JSONObject weather = weather(q.get("cityid"));
			return weather == null ? FmServer.fail("没有这个城市的天气").toString()
					: FmServer.ok().put("item", weather).toString();
		case "/friend_ring.jsp":
			return friendRings(value(q, "openid")).toString();
		case "/member/operate.jsp":
			// operate.jsp also serves isUnion: that one is another part's.
			return "isDownLoadRing".equals(q.get("operate")) ? downloaded(q.get("rid")) : null;
		case "/servlet/RingServlet":
			return recordRing(FmServer.multipart(ex, body));
		default:
			return null;
		}
	}

	@Override
	void reset() {
		friendRings.clear();
		nextRid = 1;
	}

	private JSONObject data() throws Exception {
		return server.data.getJSONObject("playback");
	}

	/** A catalog content's items, or none for an unknown cid. */
	private JSONArray playlist(String cid) throws Exception {
		JSONArray list = cid == null ? null : server.data.getJSONObject("playlists").optJSONArray(cid);
		return list == null ? new JSONArray() : new JSONArray(list.toString());
	}

	/** A member content (M + cid in the member catalog) plays the list its url names. */
	private JSONArray memberPlaylist(String cid) throws Exception {
		JSONArray types = server.data.optJSONArray("memberTypes");
		for (int i = 0; types != null && i < types.length(); i++) {
			JSONObject t = types.getJSONObject(i);
			if (t.optString("id").equals("M" + cid)) {
				return playlist(FmServer.parseQuery(t.optString("url").replaceFirst("^[^?]*\\?", "")).get("cid"));
			}
		}
		return new JSONArray();
	}

	/** A one-minute stream: the clips of each tag in the comma-separated list, in that order. */
	private JSONArray stream(String tags) throws Exception {
		JSONArray list = new JSONArray();
		JSONObject clips = data().getJSONObject("streams");
		for (String tag : (tags == null ? "" : tags).split(",")) {
			JSONArray items = clips.optJSONArray(tag.trim());
			for (int i = 0; items != null && i < items.length(); i++) {
				list.put(items.get(i));
			}
		}
		return list;
	}

	/**
	 * H16 and H19: a catalog content's list, the local news of a city (cid L01), or else the stream
	 * of the tags in cid; hasad=Y puts the ads first.
	 */
	private JSONArray tryplay(Map<String, String> q) throws Exception {
		String cid = q.get("cid");
		JSONArray list = "Y".equals(q.get("hasad")) ? append(new JSONArray(), data().getJSONArray("ads")) : new JSONArray();
		JSONArray items;
		if ("L01".equals(cid)) {
			JSONObject city = city(q.get("cityid"));
			items = new JSONArray();
			if (city != null) {
				items.put(new JSONObject().put("name", city.getString("cityname") + "本地新闻")
						.put("url", BASE + "/upload/local/" + city.getString("cityid") + ".mp3").put("type", "body"));
			}
		} else if (server.data.getJSONObject("playlists").has(cid == null ? "" : cid)) {
			items = playlist(cid);
		} else {
			items = stream(cid);
		}
		return append(list, items);
	}

	/** Without contentorder the content's items; with it the headers, then the items if asked for. */
	private JSONArray alarmList(JSONArray items, Map<String, String> q) throws Exception {
		String order = q.get("contentorder");
		if (order == null) {
			return items;
		}
		return flag(order, 2) ? append(headers(q), items) : headers(q);
	}

	/** The voice messages (flag 1) and the spoken weather (flag 2) that contentorder asks for. */
	private JSONArray headers(Map<String, String> q) throws Exception {
		JSONArray list = new JSONArray();
		String order = q.get("contentorder");
		if (order == null) {
			return list;
		}
		if (flag(order, 0)) {
			for (Area a : server.areas) {
				if (a instanceof Voice) {
					String today = FmServer.today();
					for (Voice.Record r : ((Voice) a).records) {
						if (r.owner.equals(q.get("fmnumber")) && r.playtime.compareTo(today) <= 0) {
							list.put(new JSONObject().put("name", "好友" + r.sender + "的留言")
									.put("url", BASE + r.path).put("type", "head_record"));
						}
					}
				}
			}
		}
		if (flag(order, 1)) {
			JSONObject weather = weather(q.get("cityid"));
			if (weather != null) {
				list.put(weather.put("type", "head_weath"));
			}
		}
		return list;
	}

	private static JSONArray append(JSONArray list, JSONArray items) throws Exception {
		for (int i = 0; i < items.length(); i++) {
			list.put(items.get(i));
		}
		return list;
	}

	private static boolean flag(String order, int i) {
		return order.length() > i && order.charAt(i) == '1';
	}

	/** The city of a city id in the region list, or the first city when none is given. */
	private JSONObject city(String cityid) throws Exception {
		JSONArray provinces = server.data.optJSONArray("regions");
		for (int i = 0; provinces != null && i < provinces.length(); i++) {
			JSONArray cities = provinces.getJSONObject(i).getJSONArray("citys");
			for (int j = 0; j < cities.length(); j++) {
				JSONObject c = cities.getJSONObject(j);
				if (cityid == null || cityid.isEmpty() || c.getString("cityid").equals(cityid)) {
					return c;
				}
			}
		}
		return null;
	}

	/** The spoken weather of a city: its report as the name, its clip as the url. */
	private JSONObject weather(String cityid) throws Exception {
		JSONObject city = city(cityid);
		JSONObject w = city == null ? null : server.data.getJSONObject("weather").optJSONObject(city.getString("weathercode"));
		if (w == null) {
			return null;
		}
		return new JSONObject().put("name", "今日天气 " + w.getString("city") + " " + w.getString("weather") + " "
				+ w.getString("temp1") + "~" + w.getString("temp2"))
				.put("url", BASE + "/upload/weather/" + w.getString("cityid") + ".mp3");
	}

	/** H14: the rings recorded for openid that the app has not yet downloaded. */
	private JSONArray friendRings(String openid) throws Exception {
		JSONArray list = new JSONArray();
		for (FriendRing r : friendRings) {
			if (r.openid.equals(openid) && !r.downloaded) {
				list.put(new JSONObject().put("rid", r.rid).put("rpath", BASE + r.path).put("time", r.time)
						.put("backgroundring", r.backgroundring));
			}
		}
		return list;
	}

	/** H15: the ring was downloaded, so it is no longer listed. */
	private String downloaded(String rid) {
		for (FriendRing r : friendRings) {
			if (r.rid.equals(rid)) {
				r.downloaded = true;
				return "Y";
			}
		}
		return "N";
	}

	/**
	 * H13: a friend's recording for the user whose record link carried openid (the link's query,
	 * "openid=..."). The reply is "ok" when it is kept.
	 */
	private String recordRing(Map<String, Object> parts) throws Exception {
		Object audio = parts.get("audio");
		String openid = text(parts, "openid").replaceFirst("^openid=", "");
		if (!(audio instanceof byte[]) || ((byte[]) audio).length == 0 || openid.isEmpty()) {
			return "fail";
		}
		FriendRing r = new FriendRing();
		r.rid = String.valueOf(nextRid++);
		r.openid = openid;
		r.friendid = text(parts, "friendid");
		r.ringtime = text(parts, "ringtime");
		// The app names this part with a trailing space.
		r.backgroundring = text(parts, "backgroundring ");
		r.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		r.path = "/upload/friend_ring/" + r.rid + ".mp3";
		server.uploads.put(r.path, (byte[]) audio);
		friendRings.add(r);
		return "ok";
	}

	private static String text(Map<String, Object> parts, String name) {
		Object v = parts.get(name);
		return v instanceof String ? ((String) v).trim() : "";
	}

	private static String value(Map<String, String> q, String name) {
		String v = q.get(name);
		return v == null ? "" : v;
	}
}
