package com.zenvator.fmclock.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A card click triggers no action, as in the other card galleries (ShareBuddyPresenter's
 * ItemClickListener, AlarmBuddySharePresenter's IndicatorClickListener).
 */
class GalleryItemClickListener implements AdapterView.OnItemClickListener {

	final HorizontalScrollShowActivity activity;

	GalleryItemClickListener(HorizontalScrollShowActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
