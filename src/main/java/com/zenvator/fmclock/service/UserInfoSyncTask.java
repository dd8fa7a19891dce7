/*
 * Asks the server which account this device's openid is joined to, mirrors the answer locally, and
 * then stops its DeciveBindStatuService. On success it stores user name, FM number and nickname in
 * AppConfig, the config preferences and bed_friend_user_info_file, along with avatar URL, password
 * flag and linked platforms. It also starts an avatar download when none is on disk. On any other
 * status it clears those values. It sets the app's selectedTab to 1 after a reply and to -1 when
 * offline or when no reply arrives.
 */
package com.zenvator.fmclock.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.cache.UserAvatarLocator;

import java.util.HashMap;
import java.util.Map;

class UserInfoSyncTask implements Runnable {
	final DeciveBindStatuService service;
	UserInfoSyncTask(DeciveBindStatuService service){
		this.service = service;
	}
	@Override
	public void run() {
		if(NetworkType.NETWORK_NONE != NetworkType.getNetworkType(service)){
			StringBuffer sb=new StringBuffer();
			sb.append("{\"interfaceName\":\"DeviceJoinAccount\",")
			   .append("\"parameter\":{\"openid\":\"")
			   .append(AppConfig.openId).append("\"}}");
			String content = HttpUtil.httpPostForm(ServerUrls.apiUrl, sb.toString());
			if(content==null){
				((FMClock) service.getApplicationContext()).selectedTab = -1; 
				service.stopSelf();
				return ;
			}
			Map<String,String> ret = new HashMap<String,String>();
			JsonParser jp = new JsonParser();
			// The reply must carry status, and on success also QQ, SINA and WEIXIN, because equals
			// is called directly on those values.
			ret = jp.parseJsonToStringMap(content, new HashMap<String,String>());
			if(ret.get("status").equalsIgnoreCase("success")){
				SharedPreferences sp = service.getSharedPreferences(AppConfig.configFileName, Context.MODE_PRIVATE);
				String username = ret.get("username");
				String fmnumber = ret.get("fmnumber");
				String nickname = ret.get("nickname");
				
				AppConfig.userName = username;
				AppConfig.fmNumber = fmnumber;
				
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("USERNAME", username);
				editor.putString("USERID", fmnumber);
				editor.putString("NICKNAME", nickname);
				editor.commit();
				
				// AVATAR
				SharedPreferences.Editor userInfoEditor = service.getSharedPreferences("bed_friend_user_info_file", 0).edit();
				userInfoEditor.putString("AVATAR", ret.get("logo"));
				userInfoEditor.putString("USERID", fmnumber);
				userInfoEditor.putString("USERNAME", username);
				userInfoEditor.putString("NICKNAME", nickname);
				userInfoEditor.putString("SETPWD", ret.get("setpwd"));
				// A platform flag is stored only when it is 1 and removed otherwise, so links
				// saved for an earlier account do not remain.
				if(ret.get("QQ").equals("1")) userInfoEditor.putString("PLATFORM_QQ", ret.get("QQ"));
				else userInfoEditor.remove("PLATFORM_QQ");
				if(ret.get("SINA").equals("1")) userInfoEditor.putString("PLATFORM_SINA", ret.get("SINA"));
				else userInfoEditor.remove("PLATFORM_SINA");
				if(ret.get("WEIXIN").equals("1")) userInfoEditor.putString("PLATFORM_WEIXIN", ret.get("WEIXIN"));
				else userInfoEditor.remove("PLATFORM_WEIXIN");
				userInfoEditor.commit();
				((FMClock) service.getApplicationContext()).selectedTab = 1;
				
				// An empty path from UserAvatarLocator means no local avatar, so the logo is
				// fetched on its own thread.
				if(UserAvatarLocator.findAvatarPath(service).equals("")){
					String avatarUrl = service.getSharedPreferences("bed_friend_user_info_file", 0).getString("AVATAR", null);
					new Thread(new AvatarDownloadTask(this, avatarUrl)).start();
				}
			}else{
				SharedPreferences sp = service.getSharedPreferences(AppConfig.configFileName, Context.MODE_PRIVATE);
				AppConfig.userName = "";
				AppConfig.fmNumber = "";
				SharedPreferences.Editor editor = sp.edit();
				editor.remove("USERNAME");
				editor.remove("USERID");
				editor.remove("NICKNAME");
				editor.commit();
				
				// AVATAR
				SharedPreferences.Editor userInfoEditor = service.getSharedPreferences("bed_friend_user_info_file", 0).edit();
				userInfoEditor.remove("AVATAR");
				userInfoEditor.remove("USERID");
				userInfoEditor.remove("USERNAME");
				userInfoEditor.remove("NICKNAME");
				userInfoEditor.remove("PLATFORM_QQ");
				userInfoEditor.remove("PLATFORM_SINA");
				userInfoEditor.remove("PLATFORM_WEIXIN");
				userInfoEditor.remove("SETPWD");
				userInfoEditor.commit();
				((FMClock) service.getApplicationContext()).selectedTab = 1;
			}
			// Looper.prepare throws if the thread already has a looper, so this task needs a
			// thread without one. The quit posted below is the first message handled once loop
			// starts, so loop returns instead of blocking the thread.
			Looper.prepare();
			Intent intent = new Intent(service, CommonHttpService.class);
			intent.putExtra(CommonHttpService.extraKey, 1);
			service.startService(intent);
			final Looper looper = Looper.myLooper();
			new Handler(looper).post(new Runnable() {
				@Override
				public void run() {
					looper.quit();
				}
			});
			Looper.loop();
		}else{
			((FMClock) service.getApplicationContext()).selectedTab = -1; 
		}
		
		// Reached after either branch, so the service stops once the sync ends whether or not a
		// network was available.
		service.stopSelf();
	}
}
