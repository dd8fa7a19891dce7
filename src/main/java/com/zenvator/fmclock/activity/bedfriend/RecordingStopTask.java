/*
 * Stops the activity's audioRecorder and sets hasRecording before sending message 2, so the UI
 * reset sees the flag already set.
 */
package com.zenvator.fmclock.activity.bedfriend;

class RecordingStopTask implements Runnable {

    final BedFriendRecordActivity activity;

    RecordingStopTask(final BedFriendRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.audioRecorder.stop();
        activity.hasRecording = true;
        // 录音停止后通知界面更新
        activity.uiHandler.sendEmptyMessage(2);
    }

}
