/*
 * Broadcast receiver that updates the travel activity's player controls from the player service's
 * broadcasts. A broadcast is acted on only when its play-owner extra equals ON_THE_WAY. An item
 * change shows the pause icon, the new title and url. A stop resets the progress bar, the
 * scroller, the timer and the url. Every handled change sends message 2, so the list redraws which
 * row is playing.
 */
package com.zenvator.fmclock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.player.PlayerService2;

class PlaybackStateReceiver extends BroadcastReceiver {
    final ListenUrTravelActivity parent;

    PlaybackStateReceiver(ListenUrTravelActivity parent) {
        this.parent = parent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent.getAction()) {
            String action = intent.getAction();
            // If the extra is absent the owner reads as 0.
            int playOwnerType = intent.getIntExtra(
                    PlayerService2.EXTRA_PLAY_OWNER, 0);

            // 是自己的消息才进行处理
            if (playOwnerType != PlayerService2.PlayOwnerType.ON_THE_WAY) {
                return;
            }
            if (action.equals(PlayerService2.ACTION_SLEEP_BUFFERING)) {
            } else if (action.equals(PlayerService2.ACTION_SLEEP_PLAY_COUNTING)) {
                int totalSeconds = PlayerService2.PlayerState.totalSeconds;
            } else if (action
                    .equals(PlayerService2.ACTION_SLEEP_PLAY_ITEM_CHANGED)) {
                // While an item plays, the button shows the pause image, meaning a tap would
                // pause.
                parent.playButton.setImageResource(R.drawable.on_the_way_play_pause);
                // 设置当前播放的内容标题
                parent.playNameText
                        .setText(PlayerService2.PlayerState.currentTitle);

                // Keeping this in step with the service stops ProgressReceiver from treating the
                // same item as a new one on its next tick.
                parent.currentPlayingUrl = PlayerService2.PlayerState.currentItem.url;
                parent.handler.sendEmptyMessage(2);

            } else if (action.equals(PlayerService2.ACTION_STOP_PLAY)) {
                parent.playButton
                        .setImageResource(R.drawable.on_the_way_play_play);
                // The scroller's left margin is its position along the bar, so 0 puts it back at
                // the start.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) parent.progressScroller
                        .getLayoutParams();
                lp.leftMargin = 0;
                parent.progressScroller.setLayoutParams(lp);
                parent.progressImage.setProgress(0);
                parent.progressImage.postInvalidate();
                parent.timeText.setText("00:00");
                // An empty url matches no list row, and ProgressReceiver sees the next playing
                // item as a change.
                parent.currentPlayingUrl = "";
                parent.playNameText.setText("");
                parent.handler.sendEmptyMessage(2);
            } else if (action
                    .equals(PlayerService2.ACTION_SLEEP_NO_BUFFERING)) {

            } else if (action.equals(PlayerService2.ACTION_PAUSE_OR_NOT)) {
                parent.handler.sendEmptyMessage(2);
            }
        }
    }
}
