package com.zenvator.fmclock.activity.bedfriend;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenvator.fmclock.R;

//放弃录音
class BedFriendRecordExitListener implements
		android.content.DialogInterface.OnClickListener {
	BedFriendRecordActivity activity;

	BedFriendRecordExitListener(BedFriendRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface i, int which) {
		activity.audioRecorder.stop();
		activity.isRecording = false;
		// Dropping queued message 1 means the UI handler gets no more of those messages once
		// recording has stopped.
		activity.uiHandler.removeMessages(1);

		if (activity.recordType == 1) {
			Intent iCooperationSubscribe = new Intent(activity,
					BedFriendAssistantTodoHistoryActivity.class);
			activity.startActivity(iCooperationSubscribe);
		} else if (activity.recordType == 4) {
			Intent intentMainActivity = new Intent();
			intentMainActivity.putExtra("isSend", false);
			activity.setResult(0, intentMainActivity);
		}

		activity.finish();
		activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
}
