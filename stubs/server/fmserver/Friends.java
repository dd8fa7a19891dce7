/* Part of the stand-in for the app's own server (see FmServer): friends, friend requests and groups. */
package fmserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The friend graph and the groups ("gangs"), per FM number. A request from A is stored on B's side
 * as a pending link (listed to B with flag 7); B's accept turns it into a friendship on both sides
 * (flag 8). A group lists to every member, so a change of it shows to all of them.
 */
public class Friends extends Area {

	static final String NO_SUCH_NUMBER = "该FM号不存在";
	static final String NOT_FRIENDS = "你们还不是CALL友";
	static final String NO_REQUEST = "没有这条好友申请";
	static final String NO_SUCH_GROUP = "该群不存在";
	static final String NOT_MEMBER = "你不是该群成员";
	static final String CREATOR_ONLY = "只有群主才能修改群名称";

	/** One side of a link: what its owner sees of the other user. */
	static class Link {
		/** False while it is a request the owner received and has not answered. */
		boolean friend;
		/** "1" the owner takes the other's messages, "0" he blocked them. */
		String acceptmessage = "1";
		String remark = "";
		String time = now();
	}

	static class Gang {
		final String gid;
		String gname;
		final String creator;
		final String createtime = now();
		/** Member FM number -> when he joined. */
		final Map<String, String> members = new LinkedHashMap<String, String>();
		/** Members who turned the group's messages off (AcceptGangInfo "0"). */
		final Set<String> muted = new HashSet<String>();

		Gang(String gid, String gname, String creator) {
			this.gid = gid;
			this.gname = gname;
			this.creator = creator;
		}
	}

	/** Owner's FM number -> the other user's FM number -> the owner's side of their link. */
	final Map<String, Map<String, Link>> links = new LinkedHashMap<String, Map<String, Link>>();
	final Map<String, Gang> gangs = new LinkedHashMap<String, Gang>();
	/** Group ids are numbers of their own range, apart from FM numbers (both are buddy numbers in the app). */
	private int nextGid = 70001;

	Friends(FmServer server) {
		super(server);
	}

	@Override
	Object api(String name, JSONObject p) throws Exception {
		switch (name) {
		case "GetUserInfo":
			return userInfo(p.optString("fmnumber").trim());
		case "GetCallGangList":
			return callGangList(p.optString("fmnumber", "0"));
		case "FriendOperate":
			return friendOperate(p.optString("fmnumber"), p.optString("friend_fmnumber"),
					p.optString("operate_type"), p.optString("remark"));
		case "CreateGang":
			return createGang(p.optString("gname"), p.optJSONArray("members"), p.optString("creator"));
		case "JoinGang":
			return joinGang(p.optString("gid"), p.optJSONArray("members"), p.optString("fmnumber"));
		case "QuitGang":
			return quitGang(p.optString("fmnumber"), p.optString("gid"));
		case "EideGangName":
			return renameGang(p.optString("gid"), p.optString("gname"), p.optString("creator"));
		case "AcceptGangInfo":
			return acceptGangInfo(p.optString("operatetype"), p.optString("fmnumber"), p.optString("gid"));
		default:
			return null;
		}
	}

	@Override
	void reset() {
		links.clear();
		gangs.clear();
		nextGid = 70001;
	}

	/** Whether a member turned a group's messages off: a group voice message skips him. */
	boolean muted(String gid, String fmnumber) {
		Gang g = gangs.get(gid);
		return g != null && g.muted.contains(fmnumber);
	}

	/** The same, for the tests: whether the server keeps the member's mute mark on the group. */
	public static boolean muted(FmServer server, String gid, String fmnumber) {
		synchronized (server) {
			for (Area area : server.areas) {
				if (area instanceof Friends) {
					return ((Friends) area).muted(gid, fmnumber);
				}
			}
			return false;
		}
	}

	/** Whether the two are friends (each side of the link is a friendship). */
	boolean friends(String a, String b) {
		Link ab = link(a, b);
		Link ba = link(b, a);
		return ab != null && ab.friend && ba != null && ba.friend;
	}

	private JSONObject userInfo(String fmnumber) throws Exception {
		FmServer.Account a = server.accountsByNumber.get(fmnumber);
		if (a == null) {
			return FmServer.fail(NO_SUCH_NUMBER);
		}
		return FmServer.ok().put("fmnumber", a.fmnumber).put("nickname", a.nickname).put("logo", a.logo)
				.put("min_logo", minLogo(a.logo));
	}

	private JSONObject callGangList(String fmnumber) throws Exception {
		if (!server.accountsByNumber.containsKey(fmnumber)) {
			return FmServer.fail(NO_SUCH_NUMBER);
		}
		JSONArray friendlist = new JSONArray();
		Map<String, Link> mine = links.get(fmnumber);
		if (mine != null) {
			for (Map.Entry<String, Link> e : mine.entrySet()) {
				FmServer.Account other = server.accountsByNumber.get(e.getKey());
				Link l = e.getValue();
				friendlist.put(new JSONObject().put("fmnumber", other.fmnumber).put("flag", l.friend ? "8" : "7")
						.put("acceptmessage", l.acceptmessage).put("logo", other.logo)
						.put("min_logo", minLogo(other.logo)).put("nickname", other.nickname)
						.put("remark", l.remark).put("time", l.time));
			}
		}
		JSONArray ganglist = new JSONArray();
		for (Gang g : gangs.values()) {
			if (g.members.containsKey(fmnumber)) {
				ganglist.put(new JSONObject().put("gid", g.gid).put("logo", gangLogo(g)).put("creator", g.creator)
						.put("gname", g.gname).put("createtime", g.createtime).put("members", members(g)));
			}
		}
		String list = new JSONObject().put("friendlist", friendlist).put("ganglist", ganglist).toString();
		return FmServer.ok().put("list", list);
	}

	private JSONObject friendOperate(String me, String other, String type, String remark) throws Exception {
		if (!server.accountsByNumber.containsKey(me) || !server.accountsByNumber.containsKey(other)
				|| me.equals(other)) {
			return FmServer.fail(NO_SUCH_NUMBER);
		}
		Link mine = link(me, other);
		switch (type) {
		case "0": // refuse a request
			if (mine == null || mine.friend) {
				return FmServer.fail(NO_REQUEST);
			}
			links.get(me).remove(other);
			return FmServer.ok();
		case "2": // accept a request, or ask the other to be friends
			if (mine != null) {
				befriend(me, other);
			} else if (link(other, me) == null) {
				put(other, me, new Link());
			}
			return FmServer.ok();
		case "7": // the inviter of a link the user followed becomes his friend at once
			befriend(me, other);
			return FmServer.ok();
		case "3": // remark
		case "4": // delete
		case "5": // block
		case "6": // unblock
			if (mine == null || !mine.friend) {
				return FmServer.fail(NOT_FRIENDS);
			}
			if (type.equals("3")) {
				mine.remark = remark;
			} else if (type.equals("4")) {
				links.get(me).remove(other);
				Map<String, Link> theirs = links.get(other);
				if (theirs != null) {
					theirs.remove(me);
				}
			} else {
				mine.acceptmessage = type.equals("5") ? "0" : "1";
			}
			return FmServer.ok();
		default:
			return FmServer.fail("unknown operate_type " + type);
		}
	}

	private JSONObject createGang(String gname, JSONArray members, String creator) throws Exception {
		if (!server.accountsByNumber.containsKey(creator)) {
			return FmServer.fail(NO_SUCH_NUMBER);
		}
		Gang g = new Gang(String.valueOf(nextGid++), gname.isEmpty() ? "未命名" : gname, creator);
		g.members.put(creator, g.createtime);
		String bad = addMembers(g, members);
		if (bad != null) {
			nextGid--;
			return FmServer.fail(NO_SUCH_NUMBER + ": " + bad);
		}
		gangs.put(g.gid, g);
		return gangReply(g);
	}

	private JSONObject joinGang(String gid, JSONArray members, String fmnumber) throws Exception {
		Gang g = gangs.get(gid);
		if (g == null) {
			return FmServer.fail(NO_SUCH_GROUP);
		}
		if (!g.members.containsKey(fmnumber)) {
			return FmServer.fail(NOT_MEMBER);
		}
		String bad = addMembers(g, members);
		if (bad != null) {
			return FmServer.fail(NO_SUCH_NUMBER + ": " + bad);
		}
		return gangReply(g);
	}

	/** The member leaves; the creator's leaving dissolves the group. */
	private JSONObject quitGang(String fmnumber, String gid) throws Exception {
		Gang g = gangs.get(gid);
		if (g == null) {
			return FmServer.fail(NO_SUCH_GROUP);
		}
		if (!g.members.containsKey(fmnumber)) {
			return FmServer.fail(NOT_MEMBER);
		}
		if (fmnumber.equals(g.creator)) {
			gangs.remove(gid);
			return FmServer.ok();
		}
		g.members.remove(fmnumber);
		g.muted.remove(fmnumber);
		return gangReply(g);
	}

	private JSONObject renameGang(String gid, String gname, String creator) throws Exception {
		Gang g = gangs.get(gid);
		if (g == null) {
			return FmServer.fail(NO_SUCH_GROUP);
		}
		if (!g.creator.equals(creator)) {
			return FmServer.fail(CREATOR_ONLY);
		}
		g.gname = gname;
		return FmServer.ok();
	}

	private JSONObject acceptGangInfo(String operatetype, String fmnumber, String gid) throws Exception {
		Gang g = gangs.get(gid);
		if (g == null) {
			return FmServer.fail(NO_SUCH_GROUP);
		}
		if (!g.members.containsKey(fmnumber)) {
			return FmServer.fail(NOT_MEMBER);
		}
		if (operatetype.equals("0")) {
			g.muted.add(fmnumber);
		} else {
			g.muted.remove(fmnumber);
		}
		return FmServer.ok();
	}

	/** Adds the numbers to the group; returns the first number that has no account, adding none then. */
	private String addMembers(Gang g, JSONArray members) {
		for (int i = 0; members != null && i < members.length(); i++) {
			if (!server.accountsByNumber.containsKey(members.optString(i))) {
				return members.optString(i);
			}
		}
		for (int i = 0; members != null && i < members.length(); i++) {
			if (!g.members.containsKey(members.optString(i))) {
				g.members.put(members.optString(i), now());
			}
		}
		return null;
	}

	private JSONObject gangReply(Gang g) throws Exception {
		return FmServer.ok().put("gid", g.gid).put("logo", gangLogo(g)).put("minlogo", minLogo(gangLogo(g)))
				.put("creator", g.creator).put("gname", g.gname).put("members", members(g))
				.put("createtime", g.createtime);
	}

	private JSONArray members(Gang g) throws Exception {
		JSONArray list = new JSONArray();
		for (Map.Entry<String, String> m : g.members.entrySet()) {
			FmServer.Account a = server.accountsByNumber.get(m.getKey());
			list.put(new JSONObject().put("fmnumber", m.getKey()).put("logo", a == null ? "" : a.logo)
					.put("nickname", a == null ? m.getKey() : a.nickname).put("createtime", m.getValue()));
		}
		return list;
	}

	private void befriend(String a, String b) {
		for (String[] side : new String[][] { { a, b }, { b, a } }) {
			Link l = link(side[0], side[1]);
			if (l == null) {
				put(side[0], side[1], l = new Link());
			}
			if (!l.friend) {
				l.friend = true;
				l.time = now();
			}
		}
	}

	private Link link(String owner, String other) {
		Map<String, Link> mine = links.get(owner);
		return mine == null ? null : mine.get(other);
	}

	private void put(String owner, String other, Link l) {
		Map<String, Link> mine = links.get(owner);
		if (mine == null) {
			links.put(owner, mine = new LinkedHashMap<String, Link>());
		}
		mine.put(other, l);
	}

	private String gangLogo(Gang g) {
		return "http://radio.example/upload/logo/gang" + g.gid + ".png";
	}

	/** The small picture of a logo: the same folder, the file name prefixed with "min_". */
	static String minLogo(String logo) {
		int slash = logo.lastIndexOf('/');
		return logo.isEmpty() ? "" : logo.substring(0, slash + 1) + "min_" + logo.substring(slash + 1);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
