/*
 * Handles a finished sync of received voice messages for BedFriendReceivedVoiceMessageFragment. It
 * stamps the shared lastSyncTime. When the list is not empty it runs the fragment's
 * LoadMessagesTask and, if the fragment is still attached, passes the list to VoiceMessageService.
 */
package com.zenvator.fmclock.activity.bedfriend.fragments;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.service.VoiceMessageService;

import java.util.ArrayList;

class ReceivedVoiceMessageHandler extends Handler {
	final BedFriendReceivedVoiceMessageFragment fragment;

	ReceivedVoiceMessageHandler(BedFriendReceivedVoiceMessageFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		// msg.obj must be a non-null ArrayList of Parcelable items; the sync time is stamped even
		// when the list is empty.
		ArrayList voiceMessages = (ArrayList) msg.obj;
		BedFriendReceivedVoiceMessageFragment.lastSyncTime=System.currentTimeMillis();
		if (voiceMessages.size() > 0) {
			fragment.new LoadMessagesTask().execute();
			if (fragment.getActivity() != null) {
				DebugLog.log(null, "开始下载语音",getClass());
				Intent intent = new Intent(fragment.getActivity(),
						VoiceMessageService.class);
				intent.putParcelableArrayListExtra(
						VoiceMessageService.messagesExtraKey, voiceMessages);
				fragment.getActivity().startService(intent);
			}
		}
	}
}
