/*
 * Item-click listener for the card gallery, set by IndicatorController.bindCards with that
 * controller as owner. A tap changes no cards, dots or selection state.
 */
package com.zenvator.fmclock.activity.fragment.alarmsetting;

import android.view.View;
import android.widget.AdapterView;

class IndicatorClickListener implements AdapterView.OnItemClickListener {

	final AlarmBuddySharePresenter.IndicatorController owner;

	IndicatorClickListener(AlarmBuddySharePresenter.IndicatorController indicatorController) {
		this.owner = indicatorController;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}
