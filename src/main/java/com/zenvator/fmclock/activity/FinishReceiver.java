/*
 * Broadcast receiver bound to a MainActivity that finishes that activity whenever a broadcast it
 * is registered for arrives, whatever the intent holds.
 */
package com.zenvator.fmclock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishReceiver extends BroadcastReceiver {
    final MainActivity activity;

    FinishReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 退出程序
        activity.finish();
    }
}
