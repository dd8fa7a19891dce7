/*
 * Dialog button handler that stores a list position at construction and, on click, asks
 * ListenUrTravelActivity's static playItemAt to play the item at that position.
 */
package com.zenvator.fmclock.activity;

import android.content.DialogInterface;

class PlayItemClickListener implements DialogInterface.OnClickListener {
    final ListenUrTravelActivity activity;
    private final int position;

    PlayItemClickListener(ListenUrTravelActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ListenUrTravelActivity.playItemAt(activity, position);
    }
}
