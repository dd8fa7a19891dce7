/*
 * Switches the ringtone board to the clicked tab. The ring type comes from the tab's position tag,
 * and the board is refilled with that type's ringtones. The recording hint appears only for type 1
 * with no entries. The tab row is then recoloured so that only the matching tab is highlighted.
 */
package com.zenvator.fmclock.activity.fragment;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.common_data_process.ringtone.RingtoneLoader;

class TabClickListener implements View.OnClickListener {
		final AlarmSettingsFragment fragment;
		private final RingtoneLoader ringtoneData;

		TabClickListener(AlarmSettingsFragment fragment,
				RingtoneLoader ringtoneLoader) {
			this.fragment = fragment;
			this.ringtoneData = ringtoneLoader;

		}

		@Override
		public void onClick(View v) {
			// Each tab must carry an Integer under R.id.position_tag.
			fragment.ringType = (Integer) v.getTag(R.id.position_tag);
			fragment.ringBoard.setItems(ringtoneData.getRingtones(fragment.ringType));
			fragment.ringBoard.populatePages();
			if (fragment.ringType == 1) {
				if(ringtoneData.getRingtones(fragment.ringType).length == 0)
					fragment.ringBoardRecord.setVisibility(View.VISIBLE);
				else
					fragment.ringBoardRecord.setVisibility(View.GONE);
			} else
				fragment.ringBoardRecord.setVisibility(View.GONE);
			int contentCnt = fragment.ringTypeContent.getChildCount();
			// Only even child indexes are treated as tabs, so five children visit 0, 2 and 4.
			for (int i = 0; i < contentCnt; i += 2) {
				TextView textView1 = (TextView) fragment.ringTypeContent
						.getChildAt(i);
				// The tag is unboxed and compared with ringType by value.
				if (fragment.ringType == (Integer) textView1
						.getTag(R.id.position_tag)) {
					textView1.setBackgroundColor(fragment.getResources().getColor(
							R.color.text_pink));
					textView1.setTextColor(fragment.getResources().getColor(
							R.color.white));
				} else {
					textView1.setBackgroundColor(Color.parseColor("#e7e3e7"));
					textView1.setTextColor(fragment.getResources().getColor(
							R.color.black));
				}
			}
		}
	}
