/*
 * Runs account requests against the server on a background thread, choosing one operation by an
 * integer type in params[0], with a Context in params[1]. onPreExecute shows a loading dialog,
 * doInBackground dispatches through executeRequest to a private worker, and onPostExecute
 * dismisses the dialog and hands the [type, result] array to the ResultCallback. The workers build
 * JSON bodies by hand, post them through HttpUtil, and flatten the replies with parseJson into one
 * string map. On success most workers write the user's identity and bound platforms into two
 * SharedPreferences files, the AppConfig config file and userInfoFileName, and some also update
 * static AppConfig fields.
 */
package com.zenvator.fmclock.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.user.UserInfo;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.Md5Utils;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.Sha1Util;
import com.zenvator.fmclock.widget.LoadingDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountRequestTask extends AsyncTask<Object, Integer, Object[]> {

	/**
	 * Assigned to AppConfig.userName after a successful device authorization in authorizeAccount,
	 * in place of the username the server returns.
	 */
	public static String defaultUsername = "";
	/**
	 * Platform codes compared with the platformType argument in bindPlatform to pick the
	 * preference key; the same numbers are sent to the server as platformtype.
	 */
	public static int sinaPlatform = 2;
	public static int qqPlatform = 1;
	public static int weixinPlatform = 3;

	public interface ResultCallback {
		/**
		 * 进行服务器数据访问处理完后，调用
		 * 
		 * @param result
		 *            Object[]包含请求类型和处理结果
		 */
		void onResult(Object[] result);
	}
	/**
	 * Created in onPreExecute and dismissed in deliverResult.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Receives the [type, result] array on the main thread after the request finishes;
	 * deliverResult calls it without a null check, so it must be set.
	 */
	private ResultCallback callback;
	/**
	 * Used only to build the dialog; the workers take their Context from params[1] instead.
	 */
	private Context context;

	/**
	 * userInfo文件名，文件存放一些用户信息
	 */
	public static String userInfoFileName = "bed_friend_user_info_file";

	public AccountRequestTask(ResultCallback callback, Context context) {
		this.callback = callback;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		// Any exception while building or showing the dialog is ignored, so the background request
		// still runs without a dialog.
		try {
			// An AsyncTask instance executes once, so this is normally null; the check only clears
			// a dialog already held by the field.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			loadingDialog = new LoadingDialog(context, context
					.getString(R.string.loading_wait_please));
			loadingDialog.show();
		} catch (Exception e) {
			
		}
	}

	/**
	 * @param params
	 *            [请求类型][context][访问服务器传递所需数据]...<br>
	 *            请求类型：0：注册帐户，1：登录帐户<br>
	 * @return 返回[请求类型][执行结果]，请求类型和处理结果是ResultCallback回调中需要用的<br>
	 *         无网络时返回[请求类型][null][null]<br>
	 */
	protected Object[] executeRequest(Object... params) {
		// Stays null for any type not in the switch, such as 2, so the callback then receives null
		// instead of an array.
		Object[] values = null;
		// The offline check comes before the type is read, so every type gets the three-element
		// array when there is no network.
		if (NetworkType.NETWORK_NONE == NetworkType.getNetworkType((Context) params[1])) {
			values = new Object[3];
			values[0] = params[0];
		} else {
			int type = (Integer) params[0];
			switch (type) {
			case 0:
				// For types 0, 1 and 3 the array and type are set before the worker runs, so an
				// exception inside it is logged and the callback still gets [type, null].
				try {
					values = new Object[2];
					values[0] = 0;
					// 注册帐户
					values[1] = fetchDeviceAccount((Context) params[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					values = new Object[2];
					values[0] = 1;
					// 登录帐户
					values[1] = authorizeAccount(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					values = new Object[2];
					values[0] = 3;
					// 加载用户信息
					values[1] = loadUserInfo((Context) params[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Types 4 to 8 have no catch here, and the arguments after params[1] are cast in the
			// order shown, so callers must pass Strings and an Integer in exactly those positions.
			case 4:
				// 绑定账号[fmNumber][platformappid][platformType][context]
				values = new Object[] {
						4,
						bindPlatform((String) params[2], (String) params[3],
								(Integer) params[4], (Context) params[1]) };
				break;
			case 5:
				// 更新用户信息[context][username][password][fmnumber][nickname]
				values = new Object[] {
						5,
						updateUserInfo((String) params[2], (String) params[3],
								(String) params[4], (Context) params[1],
								(String) params[5]) };
				break;
			case 6:
				// 上传个人logo
				values = new Object[] {
						6,
						uploadAvatar((String) params[2], (String) params[3],
								(Context) params[1]) };
				break;
			case 7:
				// 本地缓存个人logo
				values = new Object[] { 7,
						downloadAvatar((String) params[2], (Context) params[1]) };
				break;
			case 8:
				// 登录
				values = new Object[] {
						8,
						login((String) params[2], (String) params[3],
								(Context) params[1]) };
				break;
			}
		}
		return values;
	}

	@Override
	protected Object[] doInBackground(Object... params) {
		// Runs on the background thread; all network and preference work happens inside this call.
		return executeRequest(params);
	}

	/**
	 * Dismissing before the callback means the dialog is gone even if the callback opens another
	 * screen or starts another task.
	 */
	protected void deliverResult(Object[] result) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		callback.onResult(result);
	}

	@Override
	protected void onPostExecute(Object[] result) {
		deliverResult(result);
	}

	/**
	 * Registers this device's openId and returns true on success, after recording username,
	 * fmnumber and nickname in AppConfig and the config file, and avatar, setpwd and platform
	 * flags in the user-info file. A reply without status, or a success reply without WEIXIN, QQ
	 * or SINA, throws a NullPointerException, which executeRequest logs, leaving result[1] null.
	 */
	private boolean fetchDeviceAccount(Context context)
			throws JSONException {
		boolean result = false;
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"interfaceName\":\"DeviceJoinAccount\",");
		sb.append("\"parameter\":");
		// The JSON body is built by string concatenation, so openId is inserted without escaping.
		sb.append("{\"openid\":\"" + AppConfig.openId + "\"");
		sb.append("}}");
		String url = ServerUrls.legacyApiUrl1;
		String json = HttpUtil.httpPostForm(url, sb.toString());
		Map<String, String> jsonMap = new HashMap<String, String>();
		parseJson(json, jsonMap);
		String status = jsonMap.get("status");
		if (status.equalsIgnoreCase("success")) {
			result = true;
			SharedPreferences configSharedPrefs = context
					.getSharedPreferences(AppConfig.configFileName,
							Context.MODE_PRIVATE);
			String userName = jsonMap.get("username");
			String fmId = jsonMap.get("fmnumber");
			String nickName = jsonMap.get("nickname");
			AppConfig.userName = userName;
			AppConfig.fmNumber = fmId;

			SharedPreferences.Editor configSharedEditor = configSharedPrefs
					.edit();
			configSharedEditor.putString("USERNAME", userName);
			configSharedEditor.putString("USERID", fmId);
			configSharedEditor.putString("NICKNAME", nickName);
			configSharedEditor.commit();

			SharedPreferences userInfoPrfs = context.getSharedPreferences(userInfoFileName, Context.MODE_PRIVATE);
			SharedPreferences.Editor userInfoEditor = userInfoPrfs.edit();
			userInfoEditor.putString("AVATAR", jsonMap.get("logo"));
			userInfoEditor.putString("USERID", fmId);
			userInfoEditor.putString("USERNAME", userName);
			userInfoEditor.putString("NICKNAME", nickName);
			userInfoEditor.putString("SETPWD", jsonMap.get("setpwd"));
			// Here the stored flag is the string "1", not an account id, so loadUserInfo later
			// reports that platform as bound with "1" as its id; any other value removes the key
			// so an earlier binding is cleared.
			if (jsonMap.get("WEIXIN").equals("1")) {
				userInfoEditor.putString("PLATFORM_WEIXIN", jsonMap.get("WEIXIN"));
			} else {
				userInfoEditor.remove("PLATFORM_WEIXIN");
			}
			if (jsonMap.get("QQ").equals("1")) {
				userInfoEditor.putString("PLATFORM_QQ", jsonMap.get("QQ"));
			} else {
				userInfoEditor.remove("PLATFORM_QQ");
			}
			if (jsonMap.get("SINA").equals("1")) {
				userInfoEditor.putString("PLATFORM_SINA", jsonMap.get("SINA"));
			} else {
				userInfoEditor.remove("PLATFORM_SINA");
			}
			userInfoEditor.commit();
		}
		return result;
	}

	/**
	 * 注册帐户<br>
	 * 在params中无其他后续参数时是注册设备，当有后续参数时是第三方帐户注册
	 * 
	 * @param params
	 *            [请求类型][context][registerId][registerType]
	 * @return 0：默认帐户请求未成功 1：成功 2：第三方帐号验证失败
	 */
	private int authorizeAccount(Object... params) {
		// Result codes: 0 when the device calls do not both succeed, 1 on success, 2 when
		// third-party verification is rejected or returns no status.
		int result = 0;
		String json = null;
		Context context = (Context) params[1];
		Map<String, String> jsonMap = new HashMap<String, String>();
		// 帐户注册
		if (params.length != 5) {
			StringBuffer sb = new StringBuffer();
			sb.append("{");
			sb.append("\"interfaceName\":\"APIAuthorize\",");
			sb.append("\"parameter\":");
			sb.append("{\"openid\":\"" + AppConfig.openId + "\"");
			sb.append("}}");
			String url = ServerUrls.legacyApiUrl2;
			json = HttpUtil.httpPostForm(url, sb.toString());
			jsonMap = parseJson(json, jsonMap);
			if (jsonMap.get("status").equalsIgnoreCase("success")) {
				String accessToken = jsonMap.get("accessToken");
				// The signature is the MD5 of the trimmed token with its first 16 characters
				// removed; for example a 40-character token leaves its last 24. A token shorter
				// than 16 characters throws, and executeRequest then delivers [1, null].
				accessToken = accessToken.trim().substring(16);
				// 签名
				String signature = Md5Utils.md5(accessToken);
				String url2 = ServerUrls.legacyApiUrl2;
				sb.setLength(0);
				sb.append("{");
				sb.append("\"interfaceName\":\"GetFMNumber\",");
				sb.append("\"parameter\":");
				sb.append("{\"openid\":\"" + AppConfig.openId + "\"");
				sb.append(",\"signature\":\"" + signature + "\"}}");
				json = HttpUtil.httpPostForm(url2, sb.toString());
				// A fresh map keeps keys from the first reply from carrying into the second.
				jsonMap = parseJson(json, new HashMap<String, String>());
				if (jsonMap.get("status").equalsIgnoreCase("success")) {
					result = 1;
					// AppConfig.fmNumber takes the new number, while both preference files receive
					// the username the server sent.
					AppConfig.userName = defaultUsername;
					AppConfig.fmNumber = jsonMap.get("fmnumber");
					SharedPreferences configSharedPrefs = context
							.getSharedPreferences(AppConfig.configFileName,
									Context.MODE_PRIVATE);
					SharedPreferences.Editor configSharedEditor = configSharedPrefs.edit();
					configSharedEditor.putString("USERNAME", jsonMap.get("username"));
					configSharedEditor.putString("USERID", jsonMap.get("fmnumber"));
					configSharedEditor.putString("NICKNAME", jsonMap.get("nickname"));
					configSharedEditor.commit();

					SharedPreferences userInfoPrfs = context.getSharedPreferences(userInfoFileName, Context.MODE_PRIVATE);
					SharedPreferences.Editor userInfoEditor = userInfoPrfs.edit();
					userInfoEditor.putString("USERNAME", jsonMap.get("username"));
					userInfoEditor.putString("USERID", jsonMap.get("fmnumber"));
					userInfoEditor.putString("AVATAR", jsonMap.get("logo"));
					userInfoEditor.putString("NICKNAME", jsonMap.get("nickname"));
					userInfoEditor.putString("SETPWD", jsonMap.get("setpwd"));
					userInfoEditor.commit();
				}
			}
		} 
		// 第三方帐号验证
		else {
			if (params.length == 5) {
				String url = null;
				json = null;
				jsonMap = new HashMap<String, String>();
				StringBuffer sb = new StringBuffer();

				// params[2] carries the platform join id and params[3] the Integer platform type;
				// params[4] only has to exist for the length check.
				String wxJoinId = (String) params[2];

				// Authorize接口，joinid传递登录信息
				// 签名：sha(joinid + openid+ platformtype）
				int loginWay = (Integer) params[3];
				// The signature input is the plain concatenation of join id, openId and type; with
				// a type of 1 the string simply ends in "1".
				String signature = Sha1Util.sha1(wxJoinId + AppConfig.openId
						+ loginWay);
				url = ServerUrls.legacyApiUrl5;
				sb.setLength(0);
				sb.append("{");
				sb.append("\"interfaceName\":\"Authorize\",");
				sb.append("\"parameter\":");
				sb.append("{\"openid\":\"" + AppConfig.openId + "\",");
				sb.append("\"signature\":\"" + signature + "\",");
				sb.append("\"joinid\":\"" + wxJoinId + "\",");
				sb.append("\"platformtype\":\"" + loginWay + "\"}}");

				json = HttpUtil.httpPostForm(url, sb.toString());
				jsonMap = parseJson(json, jsonMap);
				// 获取失败
				if (jsonMap.get("status") == null) {
					jsonMap.put("status", "failed");
					jsonMap.put("errmsg", "请稍候再试");
					return 2;
				}
				// 获取成功插入用户信息并获取用户信息
				String status = jsonMap.get("status");
				if (status.equalsIgnoreCase("success")) {
					SharedPreferences configSharedPrefs = context
							.getSharedPreferences(AppConfig.configFileName,
									Context.MODE_PRIVATE);
					SharedPreferences.Editor configSharedEditor = configSharedPrefs
							.edit();
					String userName = jsonMap.get("username");
					String fmId = jsonMap.get("fmnumber");
					String nickName = jsonMap.get("nickname");
					configSharedEditor.putString("USERNAME", userName);
					configSharedEditor.putString("USERID", fmId);
					configSharedEditor.putString("NICKNAME", nickName);
					configSharedEditor.commit();

					SharedPreferences userInfoPrfs = context.getSharedPreferences(userInfoFileName, Context.MODE_PRIVATE);
					SharedPreferences.Editor userInfoEditor = userInfoPrfs.edit();
					userInfoEditor.putString("USERNAME", userName);
					userInfoEditor.putString("USERID", fmId);
					userInfoEditor.putString("AVATAR", jsonMap.get("logo"));
					userInfoEditor.putString("NICKNAME", nickName);
					userInfoEditor.putString("SETPWD", jsonMap.get("setpwd"));
					// All three flags are cleared first, then each platform the server marks "1"
					// is set to the same join id from params[2], so the stored bindings match this
					// reply exactly.
					userInfoEditor.remove("PLATFORM_WEIXIN");
					userInfoEditor.remove("PLATFORM_QQ");
					userInfoEditor.remove("PLATFORM_SINA");
					// A success reply missing QQ, SINA or WEIXIN throws here, after the config
					// file has already been committed.
					if (jsonMap.get("QQ").equals("1")) {
						userInfoEditor.putString("PLATFORM_QQ", (String) params[2]);
					}
					if (jsonMap.get("SINA").equals("1")) {
						userInfoEditor.putString("PLATFORM_SINA", (String) params[2]);
					}
					if (jsonMap.get("WEIXIN").equals("1")) {
						userInfoEditor.putString("PLATFORM_WEIXIN", (String) params[2]);
					}
					userInfoEditor.commit();
					result = 1;
				} else {
					result = 2;
				}
			}
		}
		return result;
	}

	/**
	 * 加载用户信息
	 * 
	 * @param context
	 */
	private UserInfo loadUserInfo(Context context) {
		// Builds the profile only from local preferences, with no network call, yet executeRequest
		// reaches it only while the device is online because of its network check.
		UserInfo userInfo = new UserInfo();
		SharedPreferences configSharedPrefs = context
				.getSharedPreferences(AppConfig.configFileName, Context.MODE_PRIVATE);
		// fmId comes from the config file while the other fields come from the user-info file, so
		// the writers above must keep both in step.
		userInfo.fmId = configSharedPrefs.getString("USERID", "");
		SharedPreferences userInfoPrfs = context.getSharedPreferences(userInfoFileName, Context.MODE_PRIVATE);
		userInfo.userName = userInfoPrfs.getString("USERNAME", "");
		userInfo.nickName = userInfoPrfs.getString("NICKNAME", "");
		userInfo.avatar = userInfoPrfs.getString("AVATAR", "");
		// "N" is the default when SETPWD was never stored; updateUserInfo writes "Y".
		userInfo.pwd = userInfoPrfs.getString("SETPWD", "N");
				
		String platform_weixin = userInfoPrfs.getString("PLATFORM_WEIXIN", null);
		String platform_qq = userInfoPrfs.getString("PLATFORM_QQ", null);
		String platform_sina = userInfoPrfs.getString("PLATFORM_SINA", null);
		// A platform counts as bound whenever its key exists, whatever its value.
		if (platform_weixin != null) {
			userInfo.isWeiXinBounded = true;
			userInfo.weixinId = platform_weixin;
		}
		if (platform_qq != null) {
			userInfo.isQQBounded = true;
			userInfo.qqId = platform_qq;
		}
		if (platform_sina != null) {
			userInfo.isWeiboBounded = true;
			userInfo.weiboId = platform_sina;
		}
		return userInfo;
	}

	/**
	 * 绑定其他账号
	 * 
	 * @param fmNumber
	 * @param platformjoinId
	 * @param platformType
	 * @param context
	 * @return
	 */
	private Map<String, String> bindPlatform(String fmNumber,
			String platformjoinId, int platformType, Context context) {
		// Sends fmNumber, join id and platform type, and returns the whole flattened reply so the
		// caller can read status and any message itself.
		String url = ServerUrls.legacyApiUrl3;
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"interfaceName\":\"AccountBuildPlatformt\",");
		sb.append("\"parameter\":");
		sb.append("{\"fmnumber\":\"" + fmNumber + "\",");
		sb.append("\"joinid\":\"" + platformjoinId + "\",");
		sb.append("\"platformtype\":\"" + platformType + "\"");
		sb.append("}}");

		String json = HttpUtil.httpPostForm(url, sb.toString());
		DebugLog.log(null, "json:" + json, getClass());
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap = parseJson(json, jsonMap);
		String status = jsonMap.get("status");
		// Comparing from the literal side makes a missing status count as failure instead of
		// throwing.
		if ("success".equalsIgnoreCase(status)) {
			SharedPreferences userInfoPrfs = context.getSharedPreferences(
					userInfoFileName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = userInfoPrfs.edit();
			// Any platformType other than 1 or 2, not only 3, is stored under PLATFORM_WEIXIN.
			if (platformType == qqPlatform) {
				editor.putString("PLATFORM_QQ", platformjoinId);
			} else if (platformType == sinaPlatform) {
				editor.putString("PLATFORM_SINA", platformjoinId);
			} else {
				editor.putString("PLATFORM_WEIXIN", platformjoinId);
			}
			editor.commit();
		}
		return jsonMap;
	}

	/**
	 * 更新用户信息
	 * 
	 * @param userName
	 * @param password
	 * @param fmNumber
	 * @param context
	 * @return
	 */
	private Map<String, String> updateUserInfo(String userName,
			String password, String fmNumber, Context context, String nickName) {
		String url = ServerUrls.legacyApiUrl4;
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"interfaceName\":\"UpdateUserInfo\",");
		sb.append("\"parameter\":");
		// JSONObject.quote adds the surrounding quotes and escapes these user-entered strings;
		// fmNumber is inserted raw inside literal quotes.
		sb.append("{\"username\":" + JSONObject.quote(userName) + ",");
		sb.append("\"password\":" + JSONObject.quote(password) + ",");
		sb.append("\"nickname\":" + JSONObject.quote(nickName) + ",");
		sb.append("\"fmnumber\":\"" + fmNumber + "\"");
		sb.append("}}");

		String json = HttpUtil.httpPostForm(url, sb.toString());
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap = parseJson(json, jsonMap);
		String status = jsonMap.get("status");
		if ("success".equalsIgnoreCase(status)) {
			SharedPreferences userInfoPrfs = context.getSharedPreferences(
					userInfoFileName, Context.MODE_PRIVATE);
			AppConfig.userName = userName;
			SharedPreferences.Editor editor = userInfoPrfs.edit();
			editor.putString("USERNAME", userName);
			editor.putString("NICKNAME", nickName);
			// A successful update marks the password as set, which loadUserInfo reads back as pwd
			// "Y"; USERID is left unchanged.
			editor.putString("SETPWD", "Y");
			editor.commit();

			SharedPreferences configSharedPrfs = context
					.getSharedPreferences(AppConfig.configFileName,
							Context.MODE_PRIVATE);
			SharedPreferences.Editor configSharedEditor = configSharedPrfs
					.edit();
			configSharedEditor.putString("USERNAME", userName);
			configSharedEditor.putString("NICKNAME", nickName);
			configSharedEditor.commit();
		}
		return jsonMap;
	}

	/**
	 * Posts the image file and fmnumber as a multipart form and returns true once the server
	 * answers with a body, whether or not its status is success. Only a reply with no entity, or
	 * an exception before the response arrives, returns false.
	 */
	private boolean uploadAvatar(String filePath, String fmNumber,
			Context context) {

		boolean result = false;
		HttpClient httpclient = new DefaultHttpClient();
		try {
			httpclient.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

			HttpPost httppost = new HttpPost(ServerUrls.uploadLogoUrl);
			File file = new File(filePath);
			
			org.apache.http.entity.mime.content.FileBody fileBody = new org.apache.http.entity.mime.content.FileBody(file);
			org.apache.http.entity.mime.MultipartEntity multipartEntity = new org.apache.http.entity.mime.MultipartEntity();

			multipartEntity.addPart("logo", fileBody);
			multipartEntity.addPart("fmnumber",
					new org.apache.http.entity.mime.content.StringBody(fmNumber));

			httppost.setEntity(multipartEntity);

			HttpResponse response = httpclient.execute(httppost);

			HttpEntity resEntity = response.getEntity();
			// 请求已发出，之后的异常仍按成功返回
			result = true;

			if (resEntity == null) {
				result = false;
			} else {
				String json = EntityUtils.toString(resEntity, "utf-8");
				Map<String, String> jsonMap = new HashMap<String, String>();
				jsonMap = parseJson(json, jsonMap);
				String status = jsonMap.get("status");
				if (status.equalsIgnoreCase("success")) {
					result = true;
					// On success the new logo URL is stored as AVATAR and every file in the avatar
					// directory is deleted, so the next downloadAvatar writes a fresh copy.
					SharedPreferences userInfoPrfs = context
							.getSharedPreferences(userInfoFileName,
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = userInfoPrfs.edit();
					editor.putString("AVATAR", jsonMap.get("logo"));
					editor.commit();
					File dirFile = context
							.getDir("bf_user_logo_avatar", 0);
					File[] files = dirFile.listFiles();
					for (int i = 0; i < files.length; i++) {
						files[i].delete();
					}
				} else {
					result = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager in finally releases the client's connections on
			// every path, including exceptions.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Downloads the image at the given URL into the private avatar directory that uploadAvatar
	 * clears, returning true only when the whole stream was copied.
	 */
	private boolean downloadAvatar(String logo, Context context) {
		boolean result = false;
		String logoName = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			URL url = new URL(logo.trim());
			URLConnection ucon = url.openConnection();
			is = new BufferedInputStream(ucon.getInputStream());
			// The file name is everything after the last slash; for example a URL ending in
			// "/img/42.png" is saved as "42.png".
			logoName = logo.substring(logo.lastIndexOf("/") + 1);
			
			File avatarDir = context
					.getDir("bf_user_logo_avatar", 0);
			File avatarPath = new File(avatarDir, logoName);
			os = new FileOutputStream(avatarPath);
			byte[] buf = new byte[1024];
			int len = 0;
			// read returns -1 only at end of stream, so the loop copies chunks of up to 1024 bytes
			// until then; a zero-byte read just loops again.
			while ((len = is.read(buf, 0, buf.length)) > -1) {
				os.write(buf, 0, len);
			}
			os.flush();
			os.close();
			is.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			// The explicit closes above cover the normal path; these quiet closes cover streams
			// left open when an exception skipped them.
			CommonUtils.closeQuietly(os);
			CommonUtils.closeQuietly(is);
		}
		return result;
	}

	/**
	 * 上传用户名和密码到服务器进行登录
	 * 
	 * @param context
	 * @return
	 */
	private Map<String, String> login(String username, String password,
			Context context) {
		// Sends the entered username and password with the device openId; on a success reply it
		// updates AppConfig and both preference files, and it returns the flattened reply in every
		// case so the caller can show the outcome.
		String url = ServerUrls.legacyApiUrl6;
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"interfaceName\":\"UserLogin\",");
		sb.append("\"parameter\":");
		sb.append("{\"username\":" + JSONObject.quote(username) + ",");
		sb.append("\"password\":" + JSONObject.quote(password) + ",");
		sb.append("\"openid\":\"" + AppConfig.openId + "\"");
		sb.append("}}");

		String json = HttpUtil.httpPostForm(url, sb.toString());
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap = parseJson(json, jsonMap);
		// The null check lets a failed or unparsable reply fall through to returning the map
		// instead of throwing.
		if (jsonMap.get("status") != null
				&& jsonMap.get("status").equalsIgnoreCase("success")) {
			SharedPreferences configSharedPrefs = context
					.getSharedPreferences(AppConfig.configFileName,
							Context.MODE_PRIVATE);
			String userName = jsonMap.get("username");
			String fmId = jsonMap.get("fmnumber");
			AppConfig.userName = userName;
			AppConfig.fmNumber = fmId;

			SharedPreferences.Editor configSharedEditor = configSharedPrefs
					.edit();
			configSharedEditor.putString("USERNAME", userName);
			configSharedEditor.putString("USERID", fmId);
			// Unlike the other writers, this one leaves NICKNAME in the config file unchanged.
			configSharedEditor.commit();

			// 将用户信息写到preference方便取得用户信息
			SharedPreferences userInfoPrfs = context.getSharedPreferences(
					userInfoFileName, Context.MODE_PRIVATE);
			SharedPreferences.Editor userInfoEditor = userInfoPrfs.edit();
			userInfoEditor.putString("AVATAR", jsonMap.get("logo"));
			userInfoEditor.putString("USERID", fmId);
			userInfoEditor.putString("USERNAME", userName);
			userInfoEditor
					.putString("NICKNAME", jsonMap.get("nickname"));
			userInfoEditor.putString("SETPWD",
					jsonMap.get("setpwd"));
			// As in fetchDeviceAccount, the stored flag is "1", not an account id, and a success
			// reply must contain all three platform keys.
			if (jsonMap.get("WEIXIN").equals("1")) {
				userInfoEditor.putString("PLATFORM_WEIXIN",
						jsonMap.get("WEIXIN"));
			} else {
				userInfoEditor.remove("PLATFORM_WEIXIN");
			}
			if (jsonMap.get("QQ").equals("1")) {
				userInfoEditor.putString("PLATFORM_QQ",
						jsonMap.get("QQ"));
			} else {
				userInfoEditor.remove("PLATFORM_QQ");
			}
			if (jsonMap.get("SINA").equals("1")) {
				userInfoEditor.putString("PLATFORM_SINA",
						jsonMap.get("SINA"));
			} else {
				userInfoEditor.remove("PLATFORM_SINA");
			}
			userInfoEditor.commit();
		}
		return jsonMap;
	}

	/* ======================= json解析 ====================== */

	public Map<String, String> parseJson(String json,
			Map<String, String> jsonMap) {
		// Flattens a JSON object into the given map and returns that same map. String and Integer
		// values are stored as strings, nested objects are merged in recursively, and other types
		// such as booleans, longs, doubles and arrays are dropped. A nested key and an outer key
		// of the same name share one entry, so whichever is visited last wins; text that is not a
		// JSON object is logged and leaves the map as it was.
		try {
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Object value = jsonObject.get(key);
				if (value instanceof String) {
					jsonMap.put(key, (String) value);
				} else if (value instanceof Integer) {
					jsonMap.put(key, "" + ((Integer) value));
				} else if (value instanceof JSONObject) {
					parseJson(((JSONObject) value).toString(), jsonMap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

}
