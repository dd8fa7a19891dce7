/*
 * Starts playback of one fete content item when its dialog button is pressed. It marks the item
 * and its button as playing, cancels any player notification, and asks PlayerService2 to
 * initialise playback of the chosen id. The owning PlayToggleClickListener supplies the adapter
 * and activity, and this listener overwrites that activity's playKey.
 */
package com.zenvator.fmclock.activity.selectchild;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.PlayContentActivity53;
import com.zenvator.fmclock.activity.fragment.SleepFragment;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.util.DailyPromptPrefs;

class FeteConfirmPlayListener implements DialogInterface.OnClickListener {

    final PlayToggleClickListener owner;
    private final ContentInfo content;
    private final View view;

    FeteConfirmPlayListener(final PlayToggleClickListener owner, final ContentInfo content, final View view) {

        this.owner = owner;
        this.content = content;
        this.view = view;
    }

    public void onClick(final DialogInterface dialog, final int which) {

        // Stores false under PREFS_COUNT_C before any playback state changes.
        DailyPromptPrefs.savePromptState(this.owner.adapter.activity, DailyPromptPrefs.PREFS_COUNT_C, false);

        ((FMClock) this.owner.adapter.activity.getApplicationContext()).firstRun = true;
        this.content.visible = true;
        // playKey must be written before the ACTION_INIT intent is built, because the intent reads
        // the id back from this field and not from the content.
        this.owner.adapter.activity.playKey = this.content.id;
        ((ImageView) this.view).setImageResource(R.drawable.select_item_pause_ico);
        // The tag stores the playing state on the button itself, matching the pause icon set just
        // above.
        this.view.setTag(R.id.play_tag, true);

        // The cancel request is sent only when the service reports a shown notification. It goes
        // out before the ACTION_INIT request.
        if (PlayerService2.PlayerState.isNotificationShown) {
            Intent intent = new Intent(PlayerService2.ACTION_NOTIFICATION_CANCEL);
            this.owner.adapter.activity.startService(intent);
        }

        PlayContentActivity53.playerIdle = false;

        SleepFragment.playRequested = false;

        final Intent intent = new Intent(PlayerService2.ACTION_INIT);
        intent.putExtra(PlayerService2.EXTRA_PLAY_OWNER, PlayerService2.PlayOwnerType.DEFAULT);
        intent.putExtra("current_content_id", this.owner.adapter.activity.playKey);
        this.owner.adapter.activity.startService(intent);
    }
}
