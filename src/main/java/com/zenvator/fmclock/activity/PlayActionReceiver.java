package com.zenvator.fmclock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.player.PlayerService2;

/**
 * Updates NewPlayEndShowTodayActivity's player controls from PlayerService2 broadcasts. It ignores
 * intents with no action and those whose play-owner extra is not ON_THE_WAY. An item change shows
 * the pause icon and stores the title and id; a stop resets the icon, progress bar, scroller
 * margin, time label, title and playingId. Item change, stop and pause toggle each post message 2
 * so that SubjectListHandler redraws the list.
 */
class PlayActionReceiver extends BroadcastReceiver {
    final NewPlayEndShowTodayActivity activity;

    PlayActionReceiver(NewPlayEndShowTodayActivity naTodayActivity) {
        this.activity = naTodayActivity;
    }

    @Override
    public void onReceive(Context arg0, Intent arg1) {
        if (arg1.getAction() == null) {
            return;
        }
        String action = arg1.getAction();
        // A missing owner extra is read as 0 and is then compared against ON_THE_WAY like any
        // other value.
        int owner = arg1.getIntExtra(PlayerService2.EXTRA_PLAY_OWNER, 0);
        if (owner != PlayerService2.PlayOwnerType.ON_THE_WAY) {
            return;
        }

        // Buffering, play-counting and no-buffering actions pass the filters but change nothing on
        // screen here.
        if (action.equals(PlayerService2.ACTION_SLEEP_BUFFERING)) {

        } else if (action.equals(PlayerService2.ACTION_SLEEP_PLAY_COUNTING)) {
            int seconds = PlayerService2.PlayerState.totalSeconds;

        } else if (action.equals(PlayerService2.ACTION_SLEEP_PLAY_ITEM_CHANGED)) {
            activity.playButton.setImageResource(R.drawable.on_the_way_play_pause);
            activity.playNameView.setText(PlayerService2.PlayerState.currentTitle);
            activity.playingId = PlayerService2.PlayerState.currentItem.id;
            activity.handler.sendEmptyMessage(2);// 通知更新item

        } else if (action.equals(PlayerService2.ACTION_STOP_PLAY)) {
            activity.playButton.setImageResource(R.drawable.on_the_way_play_play);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) activity.progressScroller.getLayoutParams();
            lp.leftMargin = 0;
            activity.progressScroller.setLayoutParams(lp);
            activity.progressImageView.setProgress(0);
            activity.progressImageView.postInvalidate();
            activity.timeView.setText("00:00");

            // Cleared to an empty string rather than null, because PlayProgressReceiver calls
            // equals on playingId.
            activity.playingId = "";
            activity.playNameView.setText("");
            activity.handler.sendEmptyMessage(2);

        } else if (action.equals(PlayerService2.ACTION_SLEEP_NO_BUFFERING)) {

        } else if (action.equals(PlayerService2.ACTION_PAUSE_OR_NOT)) {
            activity.handler.sendEmptyMessage(2);// 通知更新item
        }
    }
}
