package com.zenvator.fmclock.activity;

import android.content.DialogInterface;

/**
 * Remembers the list position given at construction and asks the activity to play that item when
 * the button is clicked.
 */
class PositionClickListener implements DialogInterface.OnClickListener {
    final NewPlayEndShowTodayActivity activity;
    private final int position;

    PositionClickListener(NewPlayEndShowTodayActivity naTodayActivity, int position) {
        this.activity = naTodayActivity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        activity.playItem(position);
    }
}
