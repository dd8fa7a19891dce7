/*
 * Redraws the dot indicators whenever the gallery selection changes, with the selected position
 * filled. The dot count comes from the list captured at construction, which is the adapter's own
 * list, so default cards added in bindCards are counted.
 */
package com.zenvator.fmclock.activity.fragment.alarmsetting;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class IndicatorSelectListener implements AdapterView.OnItemSelectedListener {

	final AlarmBuddySharePresenter.IndicatorController owner;

	IndicatorSelectListener(AlarmBuddySharePresenter.IndicatorController indicatorController, ArrayList buddies) {
		this.owner = indicatorController;
		this.buddies = buddies;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		owner.drawIndicators(position, buddies.size());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	private final ArrayList buddies;

}
