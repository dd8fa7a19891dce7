/*
 * Handles taps on an alarm row to show who a shared alarm is with. The tapped AlarmItem comes from
 * the view tag and its share record is loaded by createTime. With a friendId, a sender or
 * recipient match opens a detail screen, and otherwise a toast names the other party. Without one,
 * a shared alarm only shows a prompt. Taps do nothing while the empty-list guide is visible.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.MeShareFromWhoAlarmActivity;
import com.zenvator.fmclock.activity.WhoShareToMeAlarmActivity;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.common_data_process.alarm_share.ShareDataProcessor;
import com.zenvator.fmclock.common_data_process.alarm_info.GeneralAlarmInfo;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;

class AlarmTagClickListener implements View.OnClickListener {

	final WakeFragment.AlarmListAdapter owner;
	/**
	 * This may be null, and null selects the prompt-only branch below.
	 */
	private final String friendId;

	AlarmTagClickListener(WakeFragment.AlarmListAdapter owner, String friendId) {
		this.owner = owner;
		this.friendId = friendId;
	}

	@Override
	public void onClick(View v) {
		if (owner.wakeFragment.noAlarmGuideView.getVisibility() != View.VISIBLE) {
			// The row must carry its AlarmItem under R.id.alarm_tag.
			AlarmItem item = (AlarmItem) v
					.getTag(R.id.alarm_tag);
			ShareDataProcessor sdp = (ShareDataProcessor) ProviderFactory
					.getProvider(ProviderFactory.TYPE_RING);
			GeneralAlarmInfo alarmInfo = sdp
					.loadShareData(
							owner.wakeFragment.getActivity(),
							item.createTime);
			if (friendId != null) {
				if (alarmInfo.isShared) { // 是组铃
					// With remark "s" and this friendId as sender, the sent-alarm screen opens
					// with the item attached.
					if (alarmInfo.sender.equals(friendId)
							&& alarmInfo.remark.equals("s")) {
						Intent intent = new Intent(
								owner.wakeFragment.getActivity(),
								MeShareFromWhoAlarmActivity.class);
						intent.putExtra("alarm", item);
						owner.wakeFragment.getActivity().startActivity(
								intent);
						owner.wakeFragment.getActivity()
								.overridePendingTransition(
										R.anim.fade_in_from_bottom,
										R.anim.fade_out_from_bottom);
					} else if (alarmInfo.sendee.equals("1_" + friendId)
							&& alarmInfo.remark.equals("r")) {
						// The sendee is compared to friendId with a "1_" prefix, and with remark
						// "r" the received-alarm screen opens.
						Intent intent = new Intent(
								owner.wakeFragment.getActivity(),
								WhoShareToMeAlarmActivity.class);
						intent.putExtra("alarm", item);
						owner.wakeFragment.startActivity(intent);
						owner.wakeFragment.getActivity()
								.overridePendingTransition(
										R.anim.fade_in_from_bottom,
										R.anim.fade_out_from_bottom);
					} else if (alarmInfo.remark.equals("s")) {
						// For other sent alarms the toast shows the sender with "1_" and "2_"
						// removed, so "2_12345" becomes "12345".
						Toast.makeText(
								owner.wakeFragment.getActivity(),
								"这是Call号"
										+ alarmInfo.sender
												.replace("1_", "")
												.replace("2_", "") + "的闹钟哦，请登录后查看。",
								Toast.LENGTH_SHORT).show();
					} else {
						// Otherwise the toast shows the sendee, stripped the same way.
						Toast.makeText(
								owner.wakeFragment.getActivity(),
								"这是Call号"
										+ alarmInfo.sendee
												.replace("1_", "")
												.replace("2_", "") + "的闹钟哦，请登录后查看。",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// Only shared alarms get a prompt here, and an unshared alarm gets no feedback in
				// either branch.
				if (alarmInfo.isShared) {
					Toast.makeText(owner.wakeFragment.getActivity(),
							"登录后才可以查看是你和谁一起起床哦", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

}
