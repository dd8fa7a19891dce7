/*
 * Drives the record-for-friend screen from messages. Message 0 shows a level icon from arg1.
 * Message 1 runs a once-per-second countdown of the remaining record time. Message 3 measures the
 * finished recording and switches the UI to the recorded state. Messages 4 and 5 start preview
 * playback and restore the time display. Messages 6 and 7 go to MainActivity with different slide
 * animations. It overrides dispatchMessage, so each message reaches this switch directly and
 * handleMessage is not consulted.
 */
package com.zenvator.fmclock.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AnimationUtils;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.util.CommonUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;

class RecordActivityHandler extends Handler {

	final RecordForFriendActivity3_8 activity;

	RecordActivityHandler(RecordForFriendActivity3_8 record_for_friend_3_8) {
		activity = record_for_friend_3_8;
	}

	
	
	@Override
	public void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.showLevelIcon(msg.arg1);
			break;
		case 1:
			// Each tick shows the count and then decrements it. A start value of 3 shows 3, 2, 1
			// and 0 on four ticks, and the fifth tick, at -1, stops recording. A tick also stops
			// recording once isRecording is false.
			if (activity.maxRecordSeconds > -1 && activity.isRecording) {// 现在还有录音空间并且正在录音
				activity.recordingAnimationText.setText(new StringBuilder()
						.append(activity.maxRecordSeconds).append("''").toString());

				activity.maxRecordSeconds--;
				sendEmptyMessageDelayed(1, 1000L);
			} else {
				// Clears any other pending tick so the countdown cannot resume after it stops.
				removeMessages(1);
				activity.stopRecording();
			}
			break;
		case 3:
			FileInputStream fis = null;
			try {
				// 0, 4 and 8 are View.VISIBLE, INVISIBLE and GONE, and stream type 3 is
				// AudioManager.STREAM_MUSIC.
				activity.saveButton.setVisibility(0);
				activity.uploadingProgressArea.setVisibility(4);
				activity.micButton.setImageResource(R.drawable.rec_02_3_8);
				activity.previewPlayer = new MediaPlayer();
				activity.previewPlayer.setAudioStreamType(3);
				fis = new FileInputStream(
						activity.recorder.getFile(2));
				// The player reads through this descriptor, so the stream stays open until prepare
				// returns and is closed only in finally.
				FileDescriptor fdd = fis.getFD();
				activity.previewPlayer.setDataSource(fdd);
				activity.previewPlayer.prepare();
				// getDuration is in milliseconds and integer division truncates: 4700 ms shows as
				// 4''.
				activity.ringTime = activity.previewPlayer.getDuration() / 1000;
				activity.recordTimeText
						.setText(new StringBuilder().append(activity.ringTime)
								.append("''").toString());
				activity.recordTimeText.setVisibility(0);
				// This player exists only to read the duration and is released at once; case 4
				// relies on previewPlayer having been set up again before message 4 is sent.
				activity.previewPlayer.release();
				activity.previewPlayer = null;
				activity.startStopButton.setImageResource(R.drawable.play_big_3_8);
				activity.showPanel(activity.recordedLayout.getId());
				
				// The slide animation is loaded once and reused on later messages.
				if (activity.pendingAnimation == null) {
					activity.pendingAnimation = AnimationUtils.loadAnimation(
							activity, R.anim.slide_out_to_top);
				}
				if (activity.bgmSelectorCover.getVisibility() == 0) {
					activity.bgmSelectorCover
							.startAnimation(activity.pendingAnimation);
					activity.bgmSelectorCover.setVisibility(8);
				}
			} catch (Exception ignored) {
				if (activity.previewPlayer != null) {
					activity.previewPlayer.release();
					activity.previewPlayer = null;
				}
			} finally {
				CommonUtils.closeQuietly(fis);
			}
			break;
		case 4:
			activity.previewPlayer.start();
			break;
		case 5:
			activity.recordTimeText.setVisibility(0);
			activity.startStopButton.setImageResource(R.drawable.play_big_3_8);
			break;
		case 6:
			
			Intent intent4 = new Intent(activity, MainActivity.class);
			activity.startActivity(intent4);
			activity.finish();
			activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			
			break;
		case 7:
			// Only the first active state is cleared: recording comes before playback, and
			// playback before a kept recording.
			if (activity.isRecording) {
				activity.recorder.stop();
				activity.isRecording = false;
			} else if (activity.isPlaying) {
				activity.stopPlayback();
				activity.isPlaying = false;
			} else if (activity.hasRecording) {
				activity.hasRecording = false;
			}
			
			
			Intent intent = new Intent(activity, MainActivity.class);
			activity.startActivity(intent);
			activity.finish();
			activity.overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
			
			break;
		}
	}
}
