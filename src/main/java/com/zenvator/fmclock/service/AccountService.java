/*
 * Wraps the account servlets of one radio server. Each method builds a query URL, posts it through
 * HttpUtil.postToUrl, and then either interprets the text reply or returns it. login and register
 * turn the reply into a Bundle with a SUCCRESS flag and a MESSAGE. On success, both record the
 * user name in AppConfig.userName and in the preferences file named by AppConfig.configFileName,
 * so later code sees a signed-in user. The other methods return the raw reply, which may be null.
 */
package com.zenvator.fmclock.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AccountService {
	/**
	 * Used both by HttpUtil.postToUrl and to open the shared preferences.
	 */
	private Context context;
	public AccountService(Context context){
		this.context = context;
	}
	/**
	 * URL-encodes a query value as UTF-8, so characters such as & or = in a password cannot split
	 * the query. A null value is returned as is and then shows up as the text null once
	 * concatenated. UTF-8 is always supported, so the catch exists only to satisfy the checked
	 * exception.
	 */
	private static String encode(String value){
		if(value == null) return null;
		try{
			return URLEncoder.encode(value, "UTF-8");
		}catch(UnsupportedEncodingException e){
			return value;
		}
	}
	public Bundle login(String username, String password){
		Bundle ret = new Bundle();
		
		String urlStr = 
			"http://radio.example/servlet/LoginServlet?openid=" + AppConfig.openId + 
				"&username=" + encode(username) + 
				"&password=" + encode(password) + 
				"&devicetoken=";
		String result = HttpUtil.postToUrl(context, urlStr, "UTF-8");
		if(result != null){
			result = result.trim();
			// Only the exact reply Y, after trimming, counts as success. Any other text is passed
			// back as MESSAGE, and a null reply leaves MESSAGE unset with SUCCRESS false.
			if(result.equals("Y")){
				AppConfig.userName = username;
				SharedPreferences sharedPreferences = context.getSharedPreferences(AppConfig.configFileName, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("USERNAME", username);
				editor.commit();
				ret.putBoolean("SUCCRESS", true);
				ret.putString("MESSAGE", "登陆成功");
				return ret;
			}else{
				ret.putString("MESSAGE", result);
			}
		}
		ret.putBoolean("SUCCRESS", false);
		return ret;
	}
	
	public Bundle register(String username, String password){
		Bundle ret = new Bundle();
		String urlStr = 
			"http://radio.example/servlet/RegisterServlet?openid=" + AppConfig.openId + 
				"&username=" + encode(username) + 
				"&password=" + encode(password) + 
				"&devicetoken=";
		String result = HttpUtil.postToUrl(context, urlStr, "UTF-8");
		if(result != null){
			result = result.trim();
			// The reply prefix chooses the outcome. N- gives a fixed failure text, and L- passes
			// on the server text without its prefix, so L-taken becomes taken. Any other non-null
			// reply is treated as success and returned as MESSAGE.
			if(result.startsWith("N-")){
				ret.putString("MESSAGE", "注册失败!");
				ret.putBoolean("SUCCRESS", false);
			}else if(result.startsWith("L-")){
				ret.putBoolean("SUCCRESS", false);
				ret.putString("MESSAGE", result.substring(2));
			}else{
				AppConfig.userName = username;
				SharedPreferences sharedPreferences = context.getSharedPreferences(AppConfig.configFileName, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("USERNAME", username);
				editor.commit();
				ret.putString("MESSAGE", result);
				ret.putBoolean("SUCCRESS", true);
				return ret;
			}
		}
		ret.putBoolean("SUCCRESS", false);
		return ret;
	}
	
	public String findPassword(String username){
		// The user name is sent under the email parameter.
		String urlStr = "http://radio.example/servlet/FindPwdServlet?openid=" + AppConfig.openId + "&email=" + encode(username);
		String result = HttpUtil.postToUrl(context, urlStr, "UTF-8");
		return result;
	}
	
	public String changePassword(String username, String oldPassword, String newPassword){
		String urlStr = "http://radio.example/servlet/ChangePwdServlet?oldpwd=" + encode(oldPassword) + "&username="+ encode(username) + "&newpwd="+encode(newPassword);
		String result = HttpUtil.postToUrl(context, urlStr, "UTF-8");
		return result;
	}
	
	public String deleteUser(String username, String password){
		String urlStr = "http://radio.example/servlet/DelUserServlet?username=" + encode(username) + "&password="+ encode(password) + "&openid="+AppConfig.openId;
		String result = HttpUtil.postToUrl(context, urlStr, "UTF-8");
		return result;
	}
	
	public String isUnion(String openId){
		String urlStr = "http://radio.example/member/operate.jsp?operate=isUnion&openid=" + openId;
		String result = HttpUtil.postToUrl(context, urlStr, "UTF-8");
		return result;
	}
	
	public String unbindUnion(String openId){
		String urlStr = "http://radio.example/servlet/UnionServlet?openid=" + AppConfig.openId+ "&operatetype=del";
		String result = HttpUtil.postToUrl(context, urlStr, "UTF-8");
		return result;
	}
}
