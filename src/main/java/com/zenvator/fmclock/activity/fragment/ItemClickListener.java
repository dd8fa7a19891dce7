/*
 * Forwards a click on a list row to the content adapter's setSelectedView, passing the clicked
 * view and the row position fixed when the listener was built.
 */
package com.zenvator.fmclock.activity.fragment;

import android.view.View;

	class ItemClickListener implements View.OnClickListener {

		final PlayContentSubFragment.ContentListAdapter adapter;

		private final int position;

		ItemClickListener(PlayContentSubFragment.ContentListAdapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			adapter.setSelectedView(v, position);
		}
	}
