/*
 * Handles the continue button of the no-Wi-Fi prompt raised by MorePlayToggleListener. It starts
 * playback of the row's item and leaves the prompt preference unchanged. The owner.owner chain
 * reaches the ChildItemAdapter's activity, whose playingId is set and then sent in the ACTION_INIT
 * intent. SleepFragment.playRequested and pendingAlarmCount were already set by the toggle before
 * the dialog opened.
 */
package com.zenvator.fmclock.activity.selectchild;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.PlayContentActivity53;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.player.PlayerService2;

class MorePlayConfirmListener implements DialogInterface.OnClickListener {

    final MorePlayToggleListener owner;
    private final ContentInfo content;
    private final View view;

    MorePlayConfirmListener(final MorePlayToggleListener paramMorePlayToggleListener, final ContentInfo paramContentInfo, final View paramView) {

        this.owner = paramMorePlayToggleListener;
        this.content = paramContentInfo;
        this.view = paramView;
    }

    public void onClick(final DialogInterface paramDialogInterface, final int paramInt) {

        ((FMClock) this.owner.owner.activity.getApplicationContext()).firstRun = true;
        this.content.visible = true;
        // playingId must be written first, because the intent below sends this field rather than
        // the content id directly.
        this.owner.owner.activity.playingId = this.content.id;
        ((ImageView) this.view).setImageResource(R.drawable.select_item_pause_ico);
        this.view.setTag(R.id.play_tag, true);

        // Any shown player notification is cancelled before the ACTION_INIT request is sent.
        if (PlayerService2.resumePlayback.isNotificationShown) {
            Intent localIntent = new Intent(PlayerService2.ACTION_NOTIFICATION_CANCEL);
            this.owner.owner.activity.startService(localIntent);
        }

        PlayContentActivity53.playerIdle = false;

        final Intent localIntent = new Intent(PlayerService2.ACTION_INIT);
        localIntent.putExtra(PlayerService2.EXTRA_PLAY_OWNER, PlayerService2.PlayOwnerType.DEFAULT);
        localIntent.putExtra("current_content_id", this.owner.owner.activity.playingId);
        this.owner.owner.activity.startService(localIntent);
    }
}
