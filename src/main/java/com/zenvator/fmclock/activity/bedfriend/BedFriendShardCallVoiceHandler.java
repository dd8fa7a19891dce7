/*
 * Handles the share screen's messages. Message 1 follows the push thread: it closes the loading
 * dialog, re-enables friendView and checks the reply. On success it records the share in the alarm
 * extra table and schedules message 101, which shows the share popup; otherwise it shows a failure
 * toast. Message 4 reports a publish result through msg.obj. Message 100 shows the no-friend
 * popup.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.common_data_process.alarm_share.ShareDataProcessor;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.common_data_process.alarm_info.GeneralAlarmInfo;
import com.zenvator.fmclock.db.alarmextra.AlarmExtraDetail;
import com.zenvator.fmclock.db.alarmextra.AlarmExtraDetailControl;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.util.UserInfoUtil;

import java.util.HashMap;
import java.util.Map;

class BedFriendShardCallVoiceHandler extends Handler {
	BedFriendShardCallVoiceToFriend activity;

	BedFriendShardCallVoiceHandler(BedFriendShardCallVoiceToFriend activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.loadingDialog.dismiss();
			activity.friendView.setEnabled(true);
			if (activity.responseText != null) {
				JsonParser jp = new JsonParser();
				Map<String, Object> jm = new HashMap<String, Object>();
				Boolean pushSuccess = false;
				// A null responseText skips parsing and reaches the network toast below; a reply
				// whose status is not success counts as a failed send.
				jm = jp.parseJsonToObjectMap(activity.responseText, jm);
				if ("success".equals(jm.get("status"))) {
					pushSuccess = true;
				}
				if (pushSuccess) {// 推送成功后，将该信息插入数据库中
					ShareDataProcessor shareDataProcessor = (ShareDataProcessor) ProviderFactory.getProvider(ProviderFactory.TYPE_RING);
					ShareDataProcessor noticeMessageProcessor = new ShareDataProcessor();
					// Loads the shared alarm keyed by voiceCreateTime; its alarmId and cname fill
					// the extra record below.
					GeneralAlarmInfo info = noticeMessageProcessor.loadShareData(activity,activity.voiceCreateTime);
					info.flagged = true;
					String bfriends = "";
					// Builds the buddies field as prefix_number pairs joined by commas, with
					// prefix 2 for flag 3 and 1 otherwise; for example, a normal buddy 10 and a
					// flag 3 buddy 20 give 1_10,2_20.
					for (int i = 0; i < activity.selectedBuddies.size(); i++) {
						if (activity.selectedBuddies.get(i).flag != 3) {
							bfriends = bfriends + "1_";
							bfriends = bfriends
									+ activity.selectedBuddies.get(i).fmNumber;
							if (i != activity.selectedBuddies.size() - 1) {
								bfriends = bfriends + ",";
							}
						} else {
							bfriends = bfriends + "2_";
							bfriends = bfriends
									+ activity.selectedBuddies.get(i).fmNumber;
							if (i != activity.selectedBuddies.size() - 1) {
								bfriends = bfriends + ",";
							}

						}
					}

					Map<String, String> userInfo = UserInfoUtil.loadUserInfo(activity);
					// extra1 to extra7 hold the voice uuid, creation time, info.cname, openId,
					// USERID, the buddies string and the marker s.
					AlarmExtraDetail alarmExtraDetail = new AlarmExtraDetail();
					alarmExtraDetail.alarmId = info.alarmId;
					alarmExtraDetail.extra1 = activity.voiceUuid;
					alarmExtraDetail.extra2 = String.valueOf(activity.voiceCreateTime);
					alarmExtraDetail.extra3 = info.cname;
					alarmExtraDetail.extra4 = AppConfig.openId;
					alarmExtraDetail.extra5 = userInfo.get("USERID");
					alarmExtraDetail.extra6 = bfriends;
					alarmExtraDetail.extra7 = "s";
					AlarmExtraDetailControl.insert(activity, alarmExtraDetail);
					// The popup opens 100 ms later through message 101 rather than here.
					activity.handler.sendEmptyMessageDelayed(101, 100);
				} else {
					// Duration 0 is Toast.LENGTH_SHORT.
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.shard_ring_to_send_fail_text), 0)
							.show();
				}
			} else {
				Toast.makeText(
						activity,
						activity.getResources().getString(
								R.string.shard_ring_net_chaoshi_text), 0)
						.show();
			}
			break;
		// sharePopup is static, so it is shown only if it is not already on screen.
		case 101:
			activity.pending = true;
			activity.toggleSharePopup();
			BedFriendShardCallVoiceToFriend.sharePopup.setAnimationStyle(R.style.mypopwindow_anim_style);
			if (!BedFriendShardCallVoiceToFriend.sharePopup.isShowing()) {
				BedFriendShardCallVoiceToFriend.sharePopup.showAtLocation(activity.frameView, Gravity.NO_GRAVITY, 0,
						0);
			}

			break;
		case 4:
			// msg.obj must be an Integer. Value 1 shows the made-it toast and, in group or reply
			// mode, finishes with result 2. Values 0 and 2 only show a toast, and any other value
			// only closes the wait dialog.
			int flag = (Integer) msg.obj;
			if (activity.waitDialog != null) {
				activity.waitDialog.dismiss();
			}
			if (flag == 1) {
				// 发布成功后要进行的相关代码
				Toast.makeText(
						activity,
						activity.getResources().getString(
								R.string.ring_record_find_others_made_it),
						Toast.LENGTH_LONG).show();
				if (activity.inputFlag == BedFriendShardCallVoiceToFriend.MODE_GROUP
						|| activity.inputFlag == BedFriendShardCallVoiceToFriend.MODE_REPLY) {
					Intent intent = new Intent();
					activity.setResult(2, intent);
					activity.finish();
					activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
				}
			} else if (flag == 0) {
				Toast.makeText(
						activity,
						activity.getResources().getString(
								R.string.ring_record_find_others_failed),
						Toast.LENGTH_LONG).show();
			} else if (flag == 2) {
				Toast.makeText(
						activity,
						activity.getResources().getString(
								R.string.shard_ring_net_chaoshi_text),
						Toast.LENGTH_LONG).show();
			}
			break;
		// noFriendPopup is static, so the isShowing check keeps it from being shown twice.
		case 100:
			// There is no break after this case, so it falls into default, which only breaks.
			activity.toggleNoFriendPopup();
			BedFriendShardCallVoiceToFriend.noFriendPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
			activity.pending = true;
			if (!BedFriendShardCallVoiceToFriend.noFriendPopup.isShowing()) {
				BedFriendShardCallVoiceToFriend.noFriendPopup.showAtLocation(activity.frameView, Gravity.NO_GRAVITY,
						0, 0);
			}

		default:
			break;
		}
	};
}
