/*
 * Handles the do-not-ask-again-today button of MorePlayToggleListener's no-Wi-Fi prompt. It first
 * saves false under KEY_PLAY_NO_WIFI, then starts playback in the same steps as
 * MorePlayConfirmListener. The toggle asks DailyPromptPrefs.isPromptDue about this same key when
 * it decides whether to show the prompt.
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
import com.zenvator.fmclock.util.DailyPromptPrefs;

class MorePlayNeverAskListener implements DialogInterface.OnClickListener {

    final MorePlayToggleListener owner;
    private final ContentInfo content;
    private final View view;

    MorePlayNeverAskListener(final MorePlayToggleListener paramMorePlayToggleListener, final ContentInfo paramContentInfo, final View paramView) {

        this.owner = paramMorePlayToggleListener;
        this.content = paramContentInfo;
        this.view = paramView;
    }

    public void onClick(final DialogInterface paramDialogInterface, final int paramInt) {

        // The preference is written before any playback state changes, so it is stored even if a
        // later step throws.
        DailyPromptPrefs.savePromptState(this.owner.owner.activity, DailyPromptPrefs.KEY_PLAY_NO_WIFI, false);

        ((FMClock) this.owner.owner.activity.getApplicationContext()).firstRun = true;
        this.content.visible = true;
        // playingId is set here and read back when the ACTION_INIT intent is filled in.
        this.owner.owner.activity.playingId = this.content.id;
        ((ImageView) this.view).setImageResource(R.drawable.select_item_pause_ico);
        this.view.setTag(R.id.play_tag, true);

        // The notification cancel request precedes the init request.
        if (PlayerService2.resumePlayback.isNotificationShown) {
            Intent localIntent = new Intent(PlayerService2.ACTION_NOTIFICATION_CANCEL);
            this.owner.owner.activity.startService(localIntent);
        }

        PlayContentActivity53.playerIdle = false;

        // The init request carries the default play owner and the id just stored in playingId.
        final Intent localIntent = new Intent(PlayerService2.ACTION_INIT);
        localIntent.putExtra(PlayerService2.EXTRA_PLAY_OWNER, PlayerService2.PlayOwnerType.DEFAULT);
        localIntent.putExtra("current_content_id", this.owner.owner.activity.playingId);
        this.owner.owner.activity.startService(localIntent);
    }
}
