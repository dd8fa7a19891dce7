/*
 * Updates LeftNavigator's notice icons when a message-center broadcast arrives, using the "action"
 * extra and the flag that the default NoticeMessageProcessor returns for it.
 */
package com.zenvator.fmclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.activity.bedfriend.BedFriendUserInfoActivity6;
import com.zenvator.fmclock.common_data_process.alarm_share.NoticeMessageProcessor;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;

public class MsgCenterNewIncomeReceiver extends BroadcastReceiver {

	public static String newMsgAction = "com.zenvator.fmclock.allmsgcenter_new_msg_instruct";

	public BedFriendUserInfoActivity6 userInfoActivity = null;

	private LeftNavigator activity;

	public MsgCenterNewIncomeReceiver(LeftNavigator activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// The action extra must be present, since equals is called on it; actions other than
		// TYPE_RING and TYPE_COMMON are ignored.
		String action = intent.getStringExtra("action");

		NoticeMessageProcessor processor = (NoticeMessageProcessor) ProviderFactory
				.getProvider(ProviderFactory.TYPE_DEFAULT);

		if (action.equals(ProviderFactory.TYPE_RING)) {
			// A positive flag only adds a refresh of userInfoActivity's counter, when one is
			// assigned; in both outcomes avatarNoticeIcon ends up hidden.
			if (processor.getInstructFlag(context, action) > 0) {
				if (userInfoActivity != null) {
					userInfoActivity.showMsgCounter();
				}
				activity.avatarNoticeIcon.setVisibility(View.GONE);
			} else {
				activity.avatarNoticeIcon.setVisibility(View.GONE);
			}
		} else if (action.equals(ProviderFactory.TYPE_COMMON)) {
			// buddiesIcon is hidden whatever the flag returns.
			if (processor.getInstructFlag(context, action) > 0) {
				activity.buddiesIcon.setVisibility(View.GONE);
			} else {
				activity.buddiesIcon.setVisibility(View.GONE);
			}
		}

	}
}
