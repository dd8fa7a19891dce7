/*
 * Receives play-state broadcasts and passes the int "playState" extra to the activity's
 * handlePlayState; an intent without that extra passes 2.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayStateReceiver extends BroadcastReceiver {

    final BedFriendPlayerActivity activity;

    PlayStateReceiver(final BedFriendPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final int playState = intent.getIntExtra("playState", 2);
        activity.handlePlayState(playState);
    }
}
