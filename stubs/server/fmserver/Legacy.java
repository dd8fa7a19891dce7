/* Part of the stand-in for the app's own server (see FmServer): the old member-account servlets used for custom content. */
package fmserver;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The member accounts of the custom-content service: an account is an e-mail address (the
 * username) with a password, and a device (openid) is linked ("union") to at most one account by
 * registering or logging in, until it unlinks or the account is deleted. Every servlet is a
 * bodiless POST with its values in the query and answers in plain text: "Y"/"N" for yes and no,
 * "N-"/"L-" prefixes for a refused registration, otherwise the message the app shows.
 */
class Legacy extends Area {

	static final String REGISTERED = "注册成功";
	static final String REGISTER_REFUSED = "N-";
	static final String TAKEN = "L-该邮箱已被注册";
	static final String NO_SUCH_USER = "该用户不存在";
	static final String WRONG_PASSWORD = "用户名或密码错误";
	static final String EMPTY = "用户名和密码不能为空";
	static final String MAIL_SENT = "重置密码邮件已发送，请去邮件中操作";
	static final String MAIL_UNKNOWN = "该邮箱尚未注册";
	static final String PASSWORD_CHANGED = "密码修改成功";
	static final String OLD_PASSWORD_WRONG = "原密码错误";
	static final String USER_DELETED = "账户已删除";
	static final String UNLINKED = "已退出登录";

	/** Username (e-mail) -> password. */
	final Map<String, String> passwords = new LinkedHashMap<String, String>();
	/** Device openid -> the username it is linked to. */
	final Map<String, String> unions = new HashMap<String, String>();
	/** The addresses a password-reset mail went to, in order. */
	final List<String> resetMails = new ArrayList<String>();

	Legacy(FmServer server) {
		super(server);
	}

	@Override
	Object route(String path, Map<String, String> q, byte[] body, HttpExchange ex) throws Exception {
		switch (path) {
		case "/servlet/LoginServlet":
			return login(value(q, "openid"), value(q, "username"), value(q, "password"));
		case "/servlet/RegisterServlet":
			return register(value(q, "openid"), value(q, "username"), value(q, "password"));
		case "/servlet/FindPwdServlet":
			return findPassword(value(q, "email"));
		case "/servlet/ChangePwdServlet":
			return changePassword(value(q, "username"), value(q, "oldpwd"), value(q, "newpwd"));
		case "/servlet/DelUserServlet":
			return deleteUser(value(q, "username"), value(q, "password"));
		case "/servlet/UnionServlet":
			return "del".equals(q.get("operatetype")) ? unlink(value(q, "openid")) : null;
		case "/member/operate.jsp":
			// operate.jsp also serves other operations (isDownLoadRing): those are another part's.
			return "isUnion".equals(q.get("operate")) ? (unions.containsKey(value(q, "openid")) ? "Y" : "N") : null;
		default:
			return null;
		}
	}

	private static String value(Map<String, String> q, String key) {
		String v = q.get(key);
		return v == null ? "" : v.trim();
	}

	private String login(String openid, String username, String password) {
		if (username.isEmpty() || password.isEmpty()) {
			return EMPTY;
		}
		String known = passwords.get(username);
		if (known == null) {
			return NO_SUCH_USER;
		}
		if (!known.equals(password)) {
			return WRONG_PASSWORD;
		}
		unions.put(openid, username);
		return "Y";
	}

	private String register(String openid, String username, String password) {
		if (username.isEmpty() || password.isEmpty()) {
			return REGISTER_REFUSED;
		}
		if (passwords.containsKey(username)) {
			return TAKEN;
		}
		passwords.put(username, password);
		unions.put(openid, username);
		return REGISTERED;
	}

	/** Known are the member accounts' addresses and the e-mails set on FM-number accounts. */
	private String findPassword(String email) {
		if (!passwords.containsKey(email) && server.accountByEmail(email) == null) {
			return MAIL_UNKNOWN;
		}
		resetMails.add(email);
		return MAIL_SENT;
	}

	private String changePassword(String username, String oldPassword, String newPassword) {
		String known = passwords.get(username);
		if (known == null) {
			return NO_SUCH_USER;
		}
		if (!known.equals(oldPassword)) {
			return OLD_PASSWORD_WRONG;
		}
		if (newPassword.isEmpty()) {
			return EMPTY;
		}
		passwords.put(username, newPassword);
		return PASSWORD_CHANGED;
	}

	private String deleteUser(String username, String password) {
		String known = passwords.get(username);
		if (known == null) {
			return NO_SUCH_USER;
		}
		if (!known.equals(password)) {
			return WRONG_PASSWORD;
		}
		passwords.remove(username);
		for (Iterator<String> linked = unions.values().iterator(); linked.hasNext();) {
			if (linked.next().equals(username)) {
				linked.remove();
			}
		}
		return USER_DELETED;
	}

	/** Also the FM-number logout of the profile screens calls this, so it answers alike either way. */
	private String unlink(String openid) {
		unions.remove(openid);
		return UNLINKED;
	}

	@Override
	void reset() {
		passwords.clear();
		unions.clear();
		resetMails.clear();
	}
}
