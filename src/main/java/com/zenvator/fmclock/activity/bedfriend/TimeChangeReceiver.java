/*
 * Broadcast receiver that ignores the intent's contents and makes the player activity redraw its
 * date and time on every broadcast it is registered for.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TimeChangeReceiver extends BroadcastReceiver {

    final BedFriendPlayerActivity activity;

    TimeChangeReceiver(final BedFriendPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        activity.refreshDateTime();
    }
}
