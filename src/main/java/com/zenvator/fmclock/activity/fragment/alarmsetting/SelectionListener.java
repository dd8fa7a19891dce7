/*
 * Relays selection changes from an adapter view to the presenter so it can redraw its position
 * indicators.
 */
package com.zenvator.fmclock.activity.fragment.alarmsetting;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class SelectionListener implements AdapterView.OnItemSelectedListener {

    final ShareBuddyPresenter fragment;

    /**
     * Only this list's size is used, as the indicator count.
     */
    private final ArrayList items;

    SelectionListener(final ShareBuddyPresenter fragment, final ArrayList items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // E.g. selecting the third of five items calls drawIndicators(2, 5), since positions start
        // at 0.
        this.fragment.drawIndicators(position, this.items.size());
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

}
