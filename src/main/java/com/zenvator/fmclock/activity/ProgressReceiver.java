/*
 * Handles periodic progress broadcasts carrying DURATION and CURRENT in milliseconds, but only
 * while the player service is owned by ON_THE_WAY. From those two numbers it sets the progress
 * percentage, slides the scroller along progressMaxWidth and shows the remaining time as m:ss. It
 * also syncs the play/pause icon with the service's pause state. When the service's current url
 * differs from the activity's, it records the new url, updates the title and sends message 2 to
 * redraw the list.
 */
package com.zenvator.fmclock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.player.PlayerService2;

class ProgressReceiver extends BroadcastReceiver {
    final ListenUrTravelActivity parent;

    ProgressReceiver(ListenUrTravelActivity parent) {
        this.parent = parent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 只有就是在路上的时候才进行处理
        if (PlayerService2.isOwner(PlayerService2.PlayOwnerType.ON_THE_WAY)) {
            // The default of 1 keeps the divisions below from dividing by zero when the extra is
            // missing.
            parent.durationMs = intent.getIntExtra("DURATION", 1);
            int currPosi = intent.getIntExtra("CURRENT", 1);

            // 绘制进度条
            parent.progressImage
                    .setProgress(currPosi * 100 / parent.durationMs);
            parent.progressImage.postInvalidate();

            // 移动进度按钮
            int slideLength = (int) (currPosi * 1.0F / parent.durationMs
                    * parent.progressMaxWidth);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) parent.progressScroller
                    .getLayoutParams();
            lp.leftMargin = slideLength;
            parent.progressScroller.setLayoutParams(lp);

            // 设置进度倒计时文字
            // 剩余的秒数，不要毫秒
            int remainSec = (parent.durationMs - currPosi) / 1000;
            int minutes = remainSec / 60;
            int seconds = remainSec % 60;
            String sTime = "";
            if (seconds < 10)
                sTime = "0" + seconds;
            else
                sTime = "" + seconds;
            // Outside an active alarm, or when CURRENT passes DURATION and the values go negative,
            // the timer shows 00:00 instead.
            if (PlayerService2.PlayerState.isAlarmActive && minutes >= 0 && minutes <= 600
                    && seconds >= 0 && seconds < 60) {
                parent.timeText.setText(minutes + ":" + sTime);
            } else {
                parent.timeText.setText("00:00");
            }

            if (PlayerService2.PlayerState.isPaused) {
                parent.playButton.setImageResource(R.drawable.on_the_way_play_play);
            } else {
                parent.playButton.setImageResource(R.drawable.on_the_way_play_pause);
            }

            // 在播放过程中，如果出现变化, 要更新列表项状态
            if (parent.currentPlayingUrl.equals(PlayerService2.PlayerState.currentItem.url) == false) {
                parent.currentPlayingUrl = PlayerService2.PlayerState.currentItem.url;

                // 设置当前播放的内容标题
                if (PlayerService2.PlayerState.isAlarmActive) {
                    parent.playNameText.setText(PlayerService2.PlayerState.currentTitle);
                }

                parent.handler.sendEmptyMessage(2);
            }
        }
    }
}
