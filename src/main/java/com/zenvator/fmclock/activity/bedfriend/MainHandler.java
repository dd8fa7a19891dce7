/*
 * Handler bound to BedFriendMainActivity; its switch has no cases, so every message it receives is
 * ignored.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {

    final BedFriendMainActivity activity;

    MainHandler(final BedFriendMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {

        }
    }

}
