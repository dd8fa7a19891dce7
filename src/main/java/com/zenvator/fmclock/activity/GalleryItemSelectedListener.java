/*
 * Updates the activity's index text each time the gallery selection changes. When nothing is
 * selected, the text keeps its last value.
 */
package com.zenvator.fmclock.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvator.fmclock.R;

/**
 * Shows the selected card's place ("2/5") in the screen's index pointer.
 */
class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener {

	final HorizontalScrollShowActivity activity;

	GalleryItemSelectedListener(HorizontalScrollShowActivity activity) {
		this.activity = activity;
	}

	/**
	 * position counts from 0 and getCount gives the total number of cards, so the second of five
	 * cards reads 2/5 and the first reads 1/5.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		((TextView) activity.findViewById(R.id.horitzonal_scroll_show_index_pointer))
				.setText((position + 1) + "/" + parent.getCount());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
