/* Part of the stand-in for the app's own server (see FmServer): FM-number accounts: login, profile, platform binding, avatar upload, push registration. */
package fmserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The FM-number accounts kept by the core (FmServer.Account, by openid, by number and by e-mail,
 * the username), found here also by a bound platform uid. A device (openid) is joined to one
 * account: DeviceJoinAccount gives it its own, and a login (e-mail, "without an account" or a
 * platform) joins it to the account logged in, so that the next DeviceJoinAccount returns that
 * one. Signatures are checked as the app makes them: GetFMNumber md5(accessToken minus its first
 * 16 characters), Authorize sha1(joinid + openid + platformtype).
 */
class Accounts extends Area {

	static final String NO_ACCOUNT = "该账号不存在";
	static final String NO_SUCH_EMAIL = "该邮箱尚未注册";
	static final String WRONG_PASSWORD = "邮箱或密码错误";
	static final String EMPTY = "邮箱和密码不能为空";
	static final String BAD_EMAIL = "邮箱格式不正确";
	static final String EMAIL_TAKEN = "该邮箱已被其他FM号使用";
	static final String OLD_PASSWORD_WRONG = "原密码错误";
	static final String EMPTY_NICKNAME = "昵称不能为空";
	static final String BAD_SIGNATURE = "签名错误，请重新登录";
	static final String PLATFORM_TAKEN = "该第三方账号已绑定其他FM号";
	static final String BAD_PLATFORM = "不支持的登录方式";
	static final String NO_LOGO = "没有收到头像图片";

	/** The access token each device got from APIAuthorize, by openid. */
	final Map<String, String> tokens = new HashMap<String, String>();
	/** The push ids each device registered (BuildBaiduNotice), by openid. */
	final Map<String, JSONObject> pushBindings = new HashMap<String, JSONObject>();
	private final SecureRandom random = new SecureRandom();
	private int uploadCount;

	Accounts(FmServer server) {
		super(server);
	}

	@Override
	Object api(String name, JSONObject p) throws Exception {
		switch (name) {
		case "APIAuthorize":
			return authorizeDevice(p.optString("openid"));
		case "GetFMNumber":
			return fmNumber(p.optString("openid"), p.optString("signature"));
		case "Authorize":
			return platformLogin(p.optString("openid"), p.optString("signature"), p.optString("joinid"),
					p.optString("platformtype"));
		case "AccountBuildPlatformt":
			return bindPlatform(p.optString("fmnumber"), p.optString("joinid"), p.optString("platformtype"));
		case "UserLogin":
			return login(p.optString("username").trim(), p.optString("password"), p.optString("openid"));
		case "UpdateUserInfo":
			return updateUserInfo(p.optString("fmnumber"), p.optString("username").trim(), p.optString("password"),
					p.optString("nickname", null));
		case "EditUserInfo":
			return editUserInfo(p.optString("fmnumber"), p.optString("operatetype"), p.optString("para"),
					p.optString("old_pwd"));
		case "BuildBaiduNotice":
			return registerPush(p);
		default:
			return null;
		}
	}

	@Override
	Object route(String path, Map<String, String> query, byte[] body, HttpExchange ex) throws Exception {
		if (path.equals("/servlet/UploadLogoServlet")) {
			return uploadLogo(FmServer.multipart(ex, body));
		}
		return null;
	}

	/** J2: a fresh 48-character token for the device; GetFMNumber must be signed with it. */
	private JSONObject authorizeDevice(String openid) throws Exception {
		if (openid.isEmpty()) {
			return FmServer.fail(NO_ACCOUNT);
		}
		String token = String.format("%048x", new BigInteger(192, random));
		tokens.put(openid, token);
		return FmServer.ok().put("accessToken", token);
	}

	/** J3: the device's account ("use without an account"), once the signature matches. */
	private JSONObject fmNumber(String openid, String signature) throws Exception {
		String token = tokens.get(openid);
		if (token == null || !hash("MD5", token.substring(16)).equalsIgnoreCase(signature)) {
			return FmServer.fail(BAD_SIGNATURE);
		}
		return server.accountReply(server.deviceAccount(openid));
	}

	/**
	 * J4: the account this platform uid is bound to; an unknown uid is bound to the device's
	 * account, or, when that account has another uid of this platform, to a new account. The
	 * device is then joined to that account.
	 */
	private JSONObject platformLogin(String openid, String signature, String joinid, String platform)
			throws Exception {
		if (openid.isEmpty() || joinid.isEmpty() || !hash("SHA-1", joinid + openid + platform).equalsIgnoreCase(signature)) {
			return FmServer.fail(BAD_SIGNATURE);
		}
		if (!isPlatform(platform)) {
			return FmServer.fail(BAD_PLATFORM);
		}
		FmServer.Account a = byPlatform(platform, joinid);
		if (a == null) {
			a = server.deviceAccount(openid);
			if (a.platforms.containsKey(platform)) {
				a = server.deviceAccount("platform-" + platform + "-" + joinid);
			}
			a.platforms.put(platform, joinid);
		}
		server.accountsByOpenid.put(openid, a);
		return server.accountReply(a);
	}

	/** J5: binds a platform uid to an account, unless another account has it. */
	private JSONObject bindPlatform(String fmnumber, String joinid, String platform) throws Exception {
		FmServer.Account a = server.accountsByNumber.get(fmnumber);
		if (a == null) {
			return FmServer.fail(NO_ACCOUNT);
		}
		if (!isPlatform(platform) || joinid.isEmpty()) {
			return FmServer.fail(BAD_PLATFORM);
		}
		FmServer.Account owner = byPlatform(platform, joinid);
		if (owner != null && owner != a) {
			return FmServer.fail(PLATFORM_TAKEN);
		}
		a.platforms.put(platform, joinid);
		return FmServer.ok();
	}

	/** J6: e-mail or FM number, and password; the device is joined to the account. */
	private JSONObject login(String username, String password, String openid) throws Exception {
		if (username.isEmpty() || password.isEmpty()) {
			return FmServer.fail(EMPTY);
		}
		FmServer.Account a = server.accountsByNumber.get(username);
		if (a == null) {
			a = server.accountByEmail(username);
		}
		if (a == null) {
			return FmServer.fail(NO_SUCH_EMAIL);
		}
		if (!a.password.equals(password)) {
			return FmServer.fail(WRONG_PASSWORD);
		}
		if (!openid.isEmpty()) {
			server.accountsByOpenid.put(openid, a);
		}
		return server.accountReply(a);
	}

	/** J7: sets the account's e-mail and password (and its nickname when one is sent). */
	private JSONObject updateUserInfo(String fmnumber, String email, String password, String nickname)
			throws Exception {
		FmServer.Account a = server.accountsByNumber.get(fmnumber);
		if (a == null) {
			return FmServer.fail(NO_ACCOUNT);
		}
		if (email.isEmpty() || password.isEmpty()) {
			return FmServer.fail(EMPTY);
		}
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return FmServer.fail(BAD_EMAIL);
		}
		FmServer.Account owner = server.accountByEmail(email);
		if (owner != null && owner != a) {
			return FmServer.fail(EMAIL_TAKEN);
		}
		a.username = email;
		a.password = password;
		if (nickname != null && !nickname.trim().isEmpty()) {
			a.nickname = nickname.trim();
		}
		return FmServer.ok();
	}

	/** J8: operatetype 1 sets the nickname, 3 the password (the old one must match when set). */
	private JSONObject editUserInfo(String fmnumber, String type, String value, String oldPassword)
			throws Exception {
		FmServer.Account a = server.accountsByNumber.get(fmnumber);
		if (a == null) {
			return FmServer.fail(NO_ACCOUNT);
		}
		if (type.equals("1")) {
			if (value.trim().isEmpty()) {
				return FmServer.fail(EMPTY_NICKNAME);
			}
			a.nickname = value.trim();
			return FmServer.ok();
		}
		if (type.equals("3")) {
			if (!a.password.isEmpty() && !a.password.equals(oldPassword)) {
				return FmServer.fail(OLD_PASSWORD_WRONG);
			}
			if (value.isEmpty()) {
				return FmServer.fail(EMPTY);
			}
			a.password = value;
			return FmServer.ok();
		}
		return FmServer.fail("unknown operatetype " + type);
	}

	/** J10: keeps the device's push ids; the reply tells what is now registered. */
	private JSONObject registerPush(JSONObject p) throws Exception {
		String openid = p.optString("openid");
		if (openid.isEmpty() || p.optString("baidu_userid").isEmpty() || p.optString("channelid").isEmpty()) {
			return FmServer.fail("push ids missing");
		}
		JSONObject binding = new JSONObject().put("openid", openid).put("fmnumber", p.optString("fmnumber"))
				.put("baidu_userid", p.optString("baidu_userid")).put("channelid", p.optString("channelid"))
				.put("device_type", p.optString("device_type"));
		pushBindings.put(openid, binding);
		return FmServer.ok().put("fmnumber", binding.getString("fmnumber"))
				.put("baidu_userid", binding.getString("baidu_userid")).put("channelid", binding.getString("channelid"));
	}

	/** H9: stores the picture under a new name (the app caches avatars by file name) and serves it. */
	private String uploadLogo(Map<String, Object> parts) throws Exception {
		Object fmnumber = parts.get("fmnumber");
		FmServer.Account a = fmnumber instanceof String ? server.accountsByNumber.get(((String) fmnumber).trim()) : null;
		if (a == null) {
			return FmServer.fail(NO_ACCOUNT).toString();
		}
		Object logo = parts.get("logo");
		if (!(logo instanceof byte[]) || ((byte[]) logo).length == 0) {
			return FmServer.fail(NO_LOGO).toString();
		}
		String path = "/upload/logo/" + a.fmnumber + "_" + (++uploadCount) + ".jpg";
		server.uploads.put(path, (byte[]) logo);
		a.logo = "http://radio.example" + path;
		return FmServer.ok().put("logo", a.logo).toString();
	}

	private FmServer.Account byPlatform(String platform, String joinid) {
		for (FmServer.Account a : server.accountsByNumber.values()) {
			if (joinid.equals(a.platforms.get(platform))) {
				return a;
			}
		}
		return null;
	}

	private static boolean isPlatform(String platform) {
		return platform.equals("1") || platform.equals("2") || platform.equals("3");
	}

	private static String hash(String algorithm, String text) throws Exception {
		byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	@Override
	void reset() {
		tokens.clear();
		pushBindings.clear();
		uploadCount = 0;
	}
}
