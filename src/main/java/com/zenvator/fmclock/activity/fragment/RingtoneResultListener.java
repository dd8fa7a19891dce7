/*
 * Refreshes the ringtone picker after a result arrives. It reloads RecordFileIndex and reads
 * EXTRA_SELECTED_INDEX. With an index and existing records, it selects that record and shows its
 * title, and with no records it falls back to the first default ringtone. With -1, it switches to
 * the recorded list when records exist. The record board hint is shown only when there are no
 * records.
 */
package com.zenvator.fmclock.activity.fragment;

import android.os.Bundle;
import android.view.View;

import com.zenvator.fmclock.activity.MainActivity;
import com.zenvator.fmclock.common_data_process.ringtone.RingtoneLoader;
import com.zenvator.fmclock.util.audio.RecordFileIndex;
import com.zenvator.fmclock.widget.ringtonselect.RingtoneAdapter;

class RingtoneResultListener implements PointEnterFragment.ResultCallback {

		final AlarmSettingsFragment fragment;

		RingtoneResultListener(AlarmSettingsFragment fragment) {
			this.fragment = fragment;

		}

		@Override
		public void onResult(Bundle resultData) {
			((MainActivity) fragment.getActivity()).setAlarmSettingsFragment(
					fragment);
			// Bundle.getInt returns 0 when the key is missing, so an absent index is treated as
			// index 0, not -1.
			int selectedIndex = resultData.getInt("EXTRA_SELECTED_INDEX");
			RingtoneLoader ringtoneLoader = new RingtoneLoader(fragment.getActivity());
			// Records are reloaded first so that the counts and ids read below reflect the latest
			// recordings.
			RecordFileIndex.loadRecords(fragment.getActivity());
			if (selectedIndex != -1) {
				fragment.selectedRing = selectedIndex;
				if (RecordFileIndex.getRecordCount() > 0) {
					fragment.ringBoardRecord.setVisibility(View.GONE);
					// A record position becomes a ring id by adding 1000, so index 2 whose record
					// id is 7 gives 1007.
					fragment.selectedRing = RecordFileIndex
							.getRecordIdAt(fragment.selectedRing) + 1000;
					RingtoneLoader.RingtoneItem[] ringtones = ringtoneLoader.getRingtones(fragment.ringType);
					for (int i = 0; i < ringtones.length; i++) {
						int tmpRingId = RecordFileIndex
								.getRecordIdAt(Integer
										.parseInt(ringtones[i].id));
						// Each entry's id is a record position, and its record id is compared with
						// selectedRing minus 1000 to find the matching title.
						if (String.valueOf(tmpRingId).equals(String.valueOf(fragment.selectedRing - 1000))) {
							fragment.lastRingIndex = -1;
							RingtoneAdapter.selectedKey = ringtones[i].title;
							fragment.ringSelectorText
									.setText(RingtoneAdapter.selectedKey);
							fragment.hideRingSelectText
									.setText(RingtoneAdapter.selectedKey);
							break;
						}
					}
					// On this index path the board is repopulated only when records exist, and the
					// fallback branch leaves it as it was.
					fragment.ringBoard.setItems(ringtoneLoader.getRingtones(fragment.ringType));
					fragment.ringBoard.populatePages();
				} else {
					fragment.ringBoardRecord.setVisibility(View.VISIBLE);
					fragment.ringType = 0;
					// Fallback: both indexes go to 0, and the title of the default list's first
					// entry becomes the selected key.
					fragment.selectedRing = fragment.lastRingIndex = 0;
					RingtoneAdapter.selectedKey = ringtoneLoader
							.getRingtones(fragment.ringType)[fragment.lastRingIndex].title;
					fragment.ringBoardRecord.setVisibility(View.VISIBLE);
					fragment.ringSelectorText
							.setText(RingtoneAdapter.selectedKey);
					fragment.hideRingSelectText
							.setText(RingtoneAdapter.selectedKey);
				}
			} else {
				if (RecordFileIndex.getRecordCount() > 0) {
					fragment.ringBoardRecord.setVisibility(View.GONE);
					// With no index and existing records, the picker switches to the recorded list
					// without changing selectedRing.
					fragment.ringType = 1; // 切换到自定义铃声
					fragment.ringBoard.setItems(ringtoneLoader.getRingtones(fragment.ringType));
					fragment.ringBoard.populatePages();
				} else {
					fragment.ringBoardRecord.setVisibility(View.VISIBLE);
					fragment.ringType = 0;
					fragment.selectedRing = fragment.lastRingIndex = 0;
					RingtoneAdapter.selectedKey = ringtoneLoader
							.getRingtones(fragment.ringType)[fragment.lastRingIndex].title;
					fragment.ringBoardRecord.setVisibility(View.VISIBLE);
					fragment.ringSelectorText
							.setText(RingtoneAdapter.selectedKey);
					fragment.hideRingSelectText
							.setText(RingtoneAdapter.selectedKey);
				}
				// This runs in both -1 branches, so the board shows ringType 0 or 1 as just
				// chosen.
				fragment.ringBoard.setItems(ringtoneLoader.getRingtones(fragment.ringType));
				fragment.ringBoard.populatePages();
			}
		}
	}
