/*
 * Fragment that sends a shared alarm to the selected buddies as soon as its view is created, then
 * reports the outcome to BedFriendShareAlarmFlowActiviy. sendShareRequest checks for a network and
 * starts a background thread. The reply comes to ShareResultHandler as message 0, with a JSON
 * string or null. On success, the handler builds a recipient list and stores an AlarmExtraDetail
 * row before reporting true. Every other outcome shows a toast and reports false. buddies,
 * alarmItem and shareAlarmString are not assigned in this class and must be set before a reply
 * arrives.
 */
package com.zenvator.fmclock.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenvator.fmclock.ActionNames;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.bedfriend.BedFriendShareAlarmFlowActiviy;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.common_data_process.alarm_share.ShareDataProcessor;
import com.zenvator.fmclock.common_data_process.alarm_info.GeneralAlarmInfo;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.db.alarmextra.AlarmExtraDetail;
import com.zenvator.fmclock.db.alarmextra.AlarmExtraDetailControl;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.JsonParser;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShareAlarmSend2CallFriendFragment extends Fragment {

	private View rootView;
	ArrayList<Buddy> buddies;
	AlarmItem alarmItem;
	String shareContent;
	String shareAlarmString;
	String alarmUuid;
	ShareResultHandler handler;
	/**
	 * Cleared to false each time the handler finishes with a reply, and also when the reply
	 * arrives after the fragment has left its activity.
	 */
	public boolean sending = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.share_alarm_send_2_call_friend_fragment_layout,
				container, false);
		handler = new ShareResultHandler(this);
		sendShareRequest();
		return rootView;
	}

	private void sendShareRequest() {
		byte type = NetworkType.getNetworkType(getActivity());
		// With no network, only a toast appears. No thread starts and no result is reported to the
		// activity.
		if (type == NetworkType.NETWORK_NONE) {
			Toast.makeText(getActivity(), R.string.net_conn_fail,
					Toast.LENGTH_SHORT).show();
		} else {
			MobclickAgent.onEvent(getActivity(), ActionNames.alarmShareToCall);
			new Thread(new ShareAlarmSendRunnable(this)).start();
		}
	}

	/**
	 * This is an inner class, so it reads the outer fragment's fields directly. The weak reference
	 * only supplies the fragment instance passed to onFragmentResult.
	 */
	public class ShareResultHandler extends Handler {
		WeakReference<ShareAlarmSend2CallFriendFragment> fragmentRef;

		public ShareResultHandler(ShareAlarmSend2CallFriendFragment fragment) {
			fragmentRef = new WeakReference<ShareAlarmSend2CallFriendFragment>(
					fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 接收服务器返回的结果
				// A null activity means the fragment is detached. The reply is dropped, because
				// the toasts and casts below need an activity.
				if (getActivity() == null) {
					sending = false;
					break;
				}
				String jsonString = (String) msg.obj;
				if (jsonString != null) {

					JsonParser jsonParser = new JsonParser();
					Map<String, Object> resultMap = jsonParser.parseJsonToObjectMap(jsonString,
							new HashMap<String, Object>());

					if (resultMap.get("status").equals("success")) {

						ShareDataProcessor dataProovider = (ShareDataProcessor) ProviderFactory
								.getProvider(ProviderFactory.TYPE_RING);

						GeneralAlarmInfo alarmInfo = new ShareDataProcessor()
								.loadShareData(getActivity(),
										alarmItem.createTime);
						alarmInfo.flagged = true;

						// Builds comma-separated recipient tokens: "2_" plus fmNumber for buddies
						// whose flag is 3, and "1_" plus fmNumber for all others. For fmNumber 100
						// with flag 1 and fmNumber 200 with flag 3, the result is "1_100,2_200".
						String fmNumbers = "";
						for (int i = 0; i < buddies.size(); i++) {

							if (buddies.get(i).flag != 3) {
								fmNumbers = fmNumbers + "1_";
								fmNumbers = fmNumbers
										+ buddies.get(i).fmNumber;
								if (i != buddies.size() - 1) {
									fmNumbers = fmNumbers + ",";
								}
							} else {
								fmNumbers = fmNumbers + "2_";
								fmNumbers = fmNumbers
										+ buddies.get(i).fmNumber;
								if (i != buddies.size() - 1) {
									fmNumbers = fmNumbers + ",";
								}

							}
						}
						Map<String, String> userMap = UserInfoUtil
								.loadUserInfo(getActivity());
						// Records the sent share locally, keyed by the loaded alarm's alarmId. It
						// stores the share string, the alarm createTime, cname, openId, the USERID
						// from stored user info, the recipient tokens and the marker "s".
						AlarmExtraDetail detail = new AlarmExtraDetail();
						detail.alarmId = alarmInfo.alarmId;
						detail.extra1 = shareAlarmString;
						detail.extra2 = String.valueOf(alarmItem.createTime);
						detail.extra3 = alarmInfo.cname;
						detail.extra4 = AppConfig.openId;
						detail.extra5 = userMap.get("USERID");
						detail.extra6 = fmNumbers;
						detail.extra7 = "s";
						AlarmExtraDetailControl.insert(getActivity(), detail);

						((BedFriendShareAlarmFlowActiviy) getActivity())
								.onFragmentResult(fragmentRef.get(),
										Boolean.valueOf(true));

					} else {
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.shard_ring_to_send_fail_text),
								Toast.LENGTH_SHORT).show();
						((BedFriendShareAlarmFlowActiviy) getActivity())
								.onFragmentResult(fragmentRef.get(),
										Boolean.valueOf(false));
					}
				} else {
					// A null obj leads to this path: the shard_ring_net_chaoshi_text toast and a
					// false result.
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.shard_ring_net_chaoshi_text),
							Toast.LENGTH_SHORT).show();
					((BedFriendShareAlarmFlowActiviy) getActivity())
							.onFragmentResult(fragmentRef.get(),
									Boolean.valueOf(false));
				}
				sending = false;

				break;
			}
		}

	}
}
