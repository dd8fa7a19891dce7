/*
 * Click handler that hides the given tip view and clears the fragment's tipShowing flag.
 */
package com.zenvator.fmclock.activity.fragment;

import android.view.View;

final class WakeDismissClickListener implements View.OnClickListener {
	final WakeFragment fragment;
	private final View view;

	WakeDismissClickListener(WakeFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}

	public void onClick(View v) {
		view.setVisibility(View.GONE);
		fragment.tipShowing = false;
	}
}
