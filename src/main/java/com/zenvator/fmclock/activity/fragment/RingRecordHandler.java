/*
 * Message loop for the ring recording screen. It drives a per-second countdown and a volume meter
 * refreshed every 100 ms, and it finishes the recording. It also starts a service and shows
 * download feedback. Messages 1 and 3 reschedule themselves while recording is on and seconds
 * remain; once that stops, message 1 sends message 2 to finish.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

final class RingRecordHandler extends Handler {
	final RingRecordFragment fragment;

	RingRecordHandler(RingRecordFragment fragment) {
		this.fragment = fragment;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (fragment.maxRecordSeconds > -1 && fragment.recordPanel.recording) {
				fragment.recordPanel.timerText.setText(fragment.maxRecordSeconds + "''");
				// The remaining seconds are shown before the decrement, so the countdown shows
				// values down to 0 and ends on the tick after.
				fragment.maxRecordSeconds--;
				sendEmptyMessageDelayed(1, 1000);
			} else {
				sendEmptyMessage(2);
				removeMessages(1);
			}
			break;
		case 2:
			fragment.recordPanel.finishRecording();
			break;
		case 3:
			if (fragment.maxRecordSeconds > -1 && fragment.recorder != null && fragment.recordPanel.recording) {
				int base = 600;
				// 判断音量显示
				int voice = fragment.recorder.getMaxAmplitude() / base;
				if (voice > 1) {
					// Amplitude is divided by 600. For example, amplitude 6000 gives voice 10,
					// 20*log10(10) = 20 dB, and 20 % 11 = 9 as the icon level, so levels run from
					// 0 to 10.
					int mDb = (int) (20 * Math.log10(voice));
					int level = mDb % 11;
					fragment.recordPanel.setLevelIcon(level);
				} else {
					fragment.recordPanel.setLevelIcon(0);
				}

				sendEmptyMessageDelayed(3, 100);
			} else {
				removeMessages(3);
			}
			break;
		case 4:
			try {
				// msg.obj must hold the service Intent; any exception while starting it is caught
				// and dropped.
				Intent intent = (Intent) msg.obj;
				fragment.getActivity().startService(intent);
			} catch (Exception ex) {

			}
			break;
		case 5:
			fragment.downloadingStateLayout.setVisibility(View.VISIBLE);
			break;
		case 6:
			Toast.makeText(fragment.getActivity(), "获取中...", Toast.LENGTH_SHORT).show();
		default:
			break;
		}
	}
}
