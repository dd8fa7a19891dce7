/*
 * Handler for MainActivity that resets the activity's exitPending flag to false when a message
 * with what equal to 1 arrives; other codes are ignored.
 */
package com.zenvator.fmclock.activity;

import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {
    final MainActivity activity;

    MainHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.exitPending = false;
                break;
        }
    }
}
