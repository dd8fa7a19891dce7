package com.zenvator.fmclock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.player.PlayerService2;

/**
 * While ON_THE_WAY owns the player, turns each progress broadcast into screen updates: the
 * DURATION and CURRENT extras set a percentage bar, a scroller offset, a remaining-time label and
 * the play/pause icon. When the service's current item differs from playingId, it records the new
 * id, sets the title if an alarm is active, and posts message 2 to redraw the list.
 */
class PlayProgressReceiver extends BroadcastReceiver {
    final NewPlayEndShowTodayActivity activity;

    PlayProgressReceiver(NewPlayEndShowTodayActivity naTodayActivity) {
        this.activity = naTodayActivity;
    }

    @Override
    public void onReceive(Context arg0, Intent arg1) {
        if (!PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)) {
            return;
        }

        // Both extras default to 1 when absent, so a bare intent reads as 100 percent played.
        int duration = arg1.getIntExtra("DURATION", 1);
        activity.duration = duration;
        int current = arg1.getIntExtra("CURRENT", 1);

        // Integer percentage: 45000 of 180000 ms gives 4500000 / 180000 = 25.
        activity.progressImageView.setProgress(current * 100 / duration);
        activity.progressImageView.postInvalidate();

        // Float math avoids truncation: 45000 / 180000 = 0.25, so with a progressMaxWidth of 400
        // the left margin is 100 pixels.
        int marginLeft = (int) ((current * 1.0F / duration) * activity.progressMaxWidth);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) activity.progressScroller.getLayoutParams();
        lp.leftMargin = marginLeft;
        activity.progressScroller.setLayoutParams(lp);

        // 剩余时间
        int seconds = (duration - current) / 1000;
        // Example: 135000 ms remaining gives 135 seconds, shown as 2:15; minutes are not
        // zero-padded, seconds are.
        int minute = seconds / 60;
        int second = seconds % 60;
        String sMin = "" + minute;

        String sSec;
        if (second < 10) {
            sSec = "0" + second;
        } else {
            sSec = "" + second;
        }

        String desc;
        // A position one second or more past the duration makes second negative, so the label
        // falls back to 00:00, as it also does when no alarm is active.
        if (PlayerService2.PlayerState.isAlarmActive && minute >= 0
                && minute <= 600 && second >= 0 && second < 60) {
            desc = sMin + ":" + sSec;
        } else {
            desc = "00:00";
        }
        activity.timeView.setText(desc);
        if (PlayerService2.PlayerState.isPaused) {
            activity.playButton.setImageResource(R.drawable.on_the_way_play_play);
        } else {
            activity.playButton.setImageResource(R.drawable.on_the_way_play_pause);
        }

        String currentContentId = PlayerService2.PlayerState.currentItem.id;
        // playingId must be non-null here because equals is called on it.
        if (!activity.playingId.equals(currentContentId)) {
            activity.playingId = currentContentId;
            if (PlayerService2.PlayerState.isAlarmActive) {
                activity.playNameView.setText(PlayerService2.PlayerState.currentTitle);
            }
            activity.handler.sendEmptyMessage(2);
        }
    }
}
