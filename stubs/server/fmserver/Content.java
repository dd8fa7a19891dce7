/* Part of the stand-in for the app's own server (see FmServer): the member catalog, comments and replies, the on-the-way list. */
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
 * The content tree the app keeps in its content table (content/menu.jsp), the member ("custom")
 * content tree (member/type.jsp), the "on the way" list (ShortcutPlayMenu), and the comments on
 * content (UserSuggest) with the staff's replies (SuggestReply). Trees and lists come from the
 * "contents", "memberTypes" and "onTheWay" keys of data.json. Each comment is stored with its
 * sender's openid and is answered at once by the staff with the "commentReply" text of data.json;
 * SuggestReply lists the replies to the comments of the openid that asks.
 */
class Content extends Area {

	static final String EMPTY_COMMENT = "评论内容不能为空";
	static final String STAFF = "起床20分";

	/** A comment a device sent, with the staff's reply to it. */
	static class Comment {
		final String sid;
		final String cid;
		final String openid;
		final String fmnumber;
		final String content;
		final String date = now();
		String reply;
		String replyDate;

		Comment(String sid, String cid, String openid, String fmnumber, String content) {
			this.sid = sid;
			this.cid = cid;
			this.openid = openid;
			this.fmnumber = fmnumber;
			this.content = content;
		}
	}

	final List<Comment> comments = new ArrayList<Comment>();
	private int nextSid = 1;

	Content(FmServer server) {
		super(server);
	}

	@Override
	Object api(String name, JSONObject p) throws Exception {
		switch (name) {
		case "UserSuggest":
			return suggest(p);
		case "SuggestReply":
			return replies(p.optString("openid"));
		case "ShortcutPlayMenu":
			return onTheWay();
		default:
			return null;
		}
	}

	@Override
	Object route(String path, Map<String, String> query, byte[] body, HttpExchange ex) throws Exception {
		if (path.equals("/content/menu.jsp")) {
			return server.data.getJSONArray("contents").toString();
		}
		if (path.equals("/member/type.jsp")) {
			return server.data.getJSONArray("memberTypes").toString();
		}
		return null;
	}

	@Override
	void reset() {
		comments.clear();
		nextSid = 1;
	}

	private JSONObject suggest(JSONObject p) throws Exception {
		String text = p.optString("content").trim();
		if (text.isEmpty()) {
			return FmServer.fail(EMPTY_COMMENT);
		}
		Comment c = new Comment(String.valueOf(nextSid++), p.optString("cid"), p.optString("openid"),
				p.optString("fmnumber"), text);
		c.reply = server.data.getString("commentReply");
		c.replyDate = now();
		comments.add(c);
		return FmServer.ok().put("sid", c.sid);
	}

	private JSONObject replies(String openid) throws Exception {
		JSONArray items = new JSONArray();
		for (Comment c : comments) {
			if (c.openid.equals(openid) && c.reply != null) {
				items.put(new JSONObject().put("username", STAFF).put("content", c.reply)
						.put("date", c.replyDate).put("sid", c.sid));
			}
		}
		return FmServer.ok().put("itmes", items);
	}

	private JSONObject onTheWay() throws Exception {
		JSONObject list = server.data.getJSONObject("onTheWay");
		return FmServer.ok().put("bgimage", list.getString("bgimage")).put("subjects", list.getJSONArray("subjects"));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
