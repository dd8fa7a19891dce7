/*
 * Updates the recording screen on its looper, one job per message code. Message 0 shows a level
 * icon taken from arg1. Message 1 is a one-second countdown tick that reschedules itself and stops
 * recording when time runs out. Message 2 resets the screen after a recording ends or is
 * discarded, and message 4 reports the result of sending and closes the activity. Any other code
 * is ignored.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenvator.fmclock.R;

class RecordUiHandler extends Handler {

    final BedFriendRecordActivity activity;

    RecordUiHandler(final BedFriendRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case 0:
                activity.setLevelIcon(msg.arg1);
                break;
            case 1:
                // Trace from 3: it shows 2'' and reschedules, then shows 1'' and reschedules, and
                // the next tick finds 1 and stops. The last value shown is 1''.
                if (activity.remainSeconds > 1) {
                    activity.remainSeconds -= 1;
                    activity.recordingAnimationText.setText(String.valueOf(activity.remainSeconds) + "''");
                    // Each tick schedules the next, so the countdown continues only while ticks
                    // arrive.
                    activity.uiHandler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    // Drops any other pending tick before stopping.
                    activity.uiHandler.removeMessages(1);
                    activity.stopRecording();
                }
                break;
            case 2:
                // 關閉加載對話框
                activity.loadingDialog.dismiss();
                // 取消錄音
                activity.discardRecording();
                // 切換回準備狀態
                activity.toggleRecordMode();
                // 恢復底部錄音時間文本
                activity.updateRecordTimeText();
                // Cleared only after the reset steps have run.
                activity.isRecording = false;
                break;
            case 4:
                if (activity.loadingDialog != null) {
                    activity.loadingDialog.dismiss();
                }
                // obj must be a non-null Integer, or unboxing throws.
                final int newType = (Integer) msg.obj;
                // 0:失敗；1:發送成功
                if (newType == 1) {
                    Toast.makeText(activity,
                                   activity.getResources().getString(R.string.ring_record_find_others_made_it),
                                   Toast.LENGTH_LONG)
                            .show();
                } else if (newType == 0) {
                    Toast.makeText(activity,
                                   activity.getResources().getString(R.string.ring_record_find_others_failed),
                                   Toast.LENGTH_LONG)
                            .show();
                } else if (newType == 2) {
                    Toast.makeText(activity,
                                   activity.getResources().getString(R.string.shard_ring_net_chaoshi_text),
                                   Toast.LENGTH_LONG).show();
                }
                // Only recordType 4 returns isSend=true, with result code 0, and it does so for
                // every newType, failures included.
                if (activity.recordType == 4) {
                    final Intent intent = new Intent();
                    intent.putExtra("isSend", true);
                    activity.setResult(0, intent);
                }
                activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
                activity.finish();
                break;
        }
    }
}
