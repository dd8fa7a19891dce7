/*
 * Leaves the bed-friend player screen when it gets message 0. If the alarm owns playback, it first
 * asks PlayerService2 to keep playing, unless forced sleep mode is on or an ad is playing, and
 * then opens PlayerActivity2. Otherwise it opens BedFriendAssistantTodoHistoryActivity with a
 * slide transition. In both branches the current activity finishes.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.PlayerActivity2;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.player.PlayerService2.PlayOwnerType;
import com.zenvator.fmclock.player.PlayerService2.PlayerState;

class PlayerHandler extends Handler {

    final BedFriendPlayerActivity activity;

    PlayerHandler(final BedFriendPlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * Overriding dispatchMessage instead of handleMessage means Runnables posted to this handler
     * and any Handler.Callback are not run; only what is checked.
     */
    @Override
    public void dispatchMessage(final Message msg) {
        switch (msg.what) {
            case 0:
                if (PlayerService2.isOwner(PlayOwnerType.ALARM)) {// 告訴PlayService先繼續播放聲音，再開啟PlayerActivity
                    if (!PlayerService2.forceSleepMode && !PlayerState.isPlayingAd) {
                        final Intent playIntent = new Intent(PlayerService2.ACTION_CONTINUE);
                        // Setting the package makes this action-only intent explicit, which
                        // startService requires on newer Android versions.
                        playIntent.setPackage("com.zenvator.fmclock");
                        activity.startService(playIntent);
                    }
                    final Intent intent = new Intent(activity, PlayerActivity2.class);
                    activity.startActivity(intent);
                    activity.finish();
                } else { // 直接打開BedFriendAssistantTodoHistoryActivity
                    final Intent intent = new Intent(activity, BedFriendAssistantTodoHistoryActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                    // Called after finish, so the slide animation applies to this transition.
                    activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
                break;
        }
    }

}
