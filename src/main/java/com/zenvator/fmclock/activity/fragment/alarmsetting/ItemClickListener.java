/*
 * Listens for item clicks on an adapter view and keeps the presenter it was built with; the click
 * callback itself takes no action.
 */
package com.zenvator.fmclock.activity.fragment.alarmsetting;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {

    final ShareBuddyPresenter fragment;

    ItemClickListener(final ShareBuddyPresenter fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    }

}
