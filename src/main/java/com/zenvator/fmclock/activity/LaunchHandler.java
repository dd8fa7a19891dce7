/*
 * Routes the launch screen's messages. Message 1 refreshes the cached member types when AppConfig
 * reports a network. Messages 2 to 6 each open the next screen and finish the launch activity.
 * Codes 3 and 5 pass the String in message.obj on as idFromUrl, and code 6 treats it as share
 * text. For code 6, a user without a stored USERID goes to the login screen with that text, while
 * a logged-in user has it turned into a stored notice that is then shown. Codes outside 1 to 6 are
 * ignored.
 */
package com.zenvator.fmclock.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.bedfriend.BedFriendLoginTraditionShardActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendUserInfoActivity6;
import com.zenvator.fmclock.common_data_process.alarm_share.NoticeMessageProcessor;
import com.zenvator.fmclock.common_data_process.alarm_share.ShareDataProcessor;
import com.zenvator.fmclock.common_data_process.alarm_source.AlarmTypeTable;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.service.MemberTypeCache;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.UserInfoUtil;

import java.util.Map;

/**
 * LaunchActivity 的Handler
 * 
 *
 */
class LaunchHandler extends Handler {

	final LaunchActivity activity;

	LaunchHandler(LaunchActivity launchactivity) {
		activity = launchactivity;
	}

	public void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			Log.i("LaunchActivity", (new StringBuilder("Configure.NETWORK_CONNECTION : "))
					.append(AppConfig.networkAvailable).toString());
			// When the flag is false, message 1 only logs it.
			if (AppConfig.networkAvailable) {
				//如果网络可用，更新会员类型状态缓存
				MemberTypeCache.refreshTypes();
			}
			break;
			
		//Guide页的跳转
		case 2: {
			activity.getSharedPreferences("show_guide", 0);
			activity.backPressed = true;
			Intent intent = new Intent(activity, MainActivity.class);
			intent.putExtra("fromLaunch", true);
			// setPackage limits the intent to this app, so only its own components can receive it.
			intent.setPackage("com.zenvator.fmclock");
			activity.startActivity(intent);
			activity.finish();
			break;
		}
			
		case 3: {
			Intent intent = new Intent(activity, MainActivity.class);
			intent.setPackage("com.zenvator.fmclock");
			// message.obj must be a String or null, or this cast throws ClassCastException; the
			// same applies to codes 5 and 6.
			intent.putExtra("idFromUrl", (String) message.obj);
			activity.startActivity(intent);
			activity.finish();
			break;
		}
			
		case 4: {
			Intent intent = new Intent(activity, PlayerActivity2.class);
			activity.startActivity(intent);
			activity.finish();
			break;
		}
			
		case 5: {
			Intent intent = new Intent();
			// This intent names only an action, so it reaches a component in this package that
			// declares USER_DETAILS; if none matches, startActivity throws
			// ActivityNotFoundException.
			intent.setAction("com.zenvator.fmclock.invite.USER_DETAILS");
			intent.putExtra("idFromUrl", (String) message.obj);
			intent.setPackage("com.zenvator.fmclock");
			activity.startActivity(intent);
			activity.finish();
			break;
		}
			
		case 6: {
			String shareMessage = (String) message.obj;
			Map<String, String> userInfo = UserInfoUtil.loadUserInfo(activity);
			String userId = userInfo.get("USERID");
			// Only a null USERID, whether absent or stored as null, counts as logged out.
			if (userId == null) {
				// 未登录时先进入登录页
				Intent loginIntent = new Intent(activity, BedFriendLoginTraditionShardActivity.class);
				loginIntent.putExtra("message", shareMessage);
				loginIntent.putExtra("flag", 0);
				loginIntent.setPackage("com.zenvator.fmclock");
				activity.startActivity(loginIntent);

				// overridePendingTransition is called right after startActivity so that the slide
				// animation applies to this transition.
				activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
				activity.finish();
			} else {
				// These casts assume that type_1 maps to a ShareDataProcessor and TYPE_DEFAULT to
				// a NoticeMessageProcessor; any other provider type throws ClassCastException.
				String noticeJson = (
						(ShareDataProcessor) ProviderFactory.getProvider("type_1"))
						.buildMessageJson(userId, "1", null, null, shareMessage);
				NoticeMessageProcessor noticemessageprocessor = (NoticeMessageProcessor) ProviderFactory
						.getProvider(ProviderFactory.TYPE_DEFAULT);
				// The notice is stored before the next screen opens, and the same JSON is also
				// passed along as the message extra.
				noticemessageprocessor.storeNotice(activity, noticeJson);
				
				BedFriendUserInfoActivity6.sShowAvatar = false;
				// The target screen class is whatever AlarmTypeTable returns for type 1.
				Class activityClass = AlarmTypeTable.resolveActivity(1, null, null);
				
				Intent intent = new Intent(activity, activityClass);
				intent.putExtra("message", noticeJson);
				intent.setPackage("com.zenvator.fmclock");
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
				activity.finish();
			}
			break;
		}
		}
	}
}
