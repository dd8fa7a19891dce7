/*
 * Click listener that flips the activity's randomCheck control on every click of the view it is
 * attached to.
 */
package com.zenvator.fmclock.activity;

import android.view.View;

class PlayListEditClickListener implements View.OnClickListener {
	final PlayListEditActivity activity;

	PlayListEditClickListener(PlayListEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.randomCheck.toggle();
	}
}
