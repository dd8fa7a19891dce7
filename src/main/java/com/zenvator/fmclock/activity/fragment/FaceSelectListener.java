/*
 * Reacts to a ringtone tapped in the face grid by recording the choice on the fragment and
 * starting, restarting or stopping its preview. Type 0 items track lastRingIndex. Type 1 and type
 * 2 items track selectedRing and reset lastRingIndex to defaultRingIndex. Tapping the item whose
 * preview is running stops it, while a tap on another item stops the current preview and plays the
 * new one. The adapter and both selector labels are updated last for every type.
 */
package com.zenvator.fmclock.activity.fragment;

import android.os.Message;

import com.zenvator.fmclock.common_data_process.ringtone.RingtoneLoader;
import com.zenvator.fmclock.util.audio.RecordFileIndex;
import com.zenvator.fmclock.widget.ringtonselect.FaceGridView;
import com.zenvator.fmclock.widget.ringtonselect.RingtoneAdapter;

class FaceSelectListener implements FaceGridView.ItemSelectListener {

		final AlarmSettingsFragment fragment;

		FaceSelectListener(AlarmSettingsFragment fragment) {
			this.fragment = fragment;

		}


		@Override
		public void onItemSelected(RingtoneLoader.RingtoneItem item, int position,
				RingtoneAdapter ringtoneAdapter) {

			// 默认铃声
			if (item.type == 0) {
				// A different default ring is not played at once: after stopping, message 5
				// carrying the item is posted to playerHandler with a 1000 ms delay.
				if (fragment.lastRingIndex != Integer.parseInt(item.id)) {
					fragment.lastRingIndex = Integer.parseInt(item.id);
					// 停止预览
					fragment.stopPreview();
					// 延迟预约播放
					Message text = fragment.playerHandler.obtainMessage(
							5,
							item);
					fragment.playerHandler.sendMessageDelayed(text, 1000);
				} else if (fragment.previewing
						&& fragment.previewType == item.type
						&& fragment.lastRingIndex == Integer.parseInt(item.id)) {
					// The same default ring while its preview runs makes the tap act as a stop.
					fragment.stopPreview();
				} else {
					// 停止预览
					fragment.lastRingIndex = Integer.parseInt(item.id);
					fragment.stopPreview();
					fragment.playRingPreview(item);
				}
			}
			else if ((item.type == 1)) {
				// Id "10000" is the record-new entry, which opens the recorder instead of
				// selecting a ring.
				if (item.id.equals("10000")) {
					fragment.stopPreview();
					fragment.openRingRecord();
				} else {
					fragment.lastRingIndex = fragment.defaultRingIndex;
					// 选中
					int tmpRingId = RecordFileIndex
							.getRecordIdAt(Integer
									.parseInt(item.id)) + 1000;
					// A recorded item's ring id is its record id plus 1000, so list position 2
					// whose record id is 7 gives 1007.
					if (fragment.selectedRing != tmpRingId) {
						fragment.selectedRing = tmpRingId;
						// 停止预览
						fragment.stopPreview();
						fragment.playRingPreview(item);
					} else if (fragment.previewing
							&& fragment.previewType == item.type
							&& fragment.selectedRing == tmpRingId) {
						fragment.stopPreview();
					} else {
						fragment.selectedRing = tmpRingId;
						// 停止预览
						fragment.stopPreview();
						fragment.playRingPreview(item);
					}
				}
			}
			else if (item.type == 2) {
				fragment.lastRingIndex = fragment.defaultRingIndex;
				
				// Type 2 ids are used as the ring id directly, without the 1000 offset.
				int tmpRingId = Integer
						.parseInt(item.id);
				if (fragment.selectedRing != tmpRingId) {
					fragment.selectedRing = tmpRingId;
					// 停止预览
					fragment.stopPreview();
					fragment.playRingPreview(item);
				} else if (fragment.previewing
						&& fragment.previewType == item.type
						&& fragment.selectedRing == tmpRingId) {
					fragment.stopPreview();
				} else {
					fragment.selectedRing = tmpRingId;
					// 停止预览
					fragment.stopPreview();
					fragment.playRingPreview(item);
				}
			}

			// This runs for every type, including the recorder entry, and the labels read
			// RingtoneAdapter.selectedKey after setSelected.
			ringtoneAdapter.setSelected(item);
			fragment.ringSelectorText
					.setText(RingtoneAdapter.selectedKey);
			fragment.hideRingSelectText
					.setText(RingtoneAdapter.selectedKey);
		}

	}
