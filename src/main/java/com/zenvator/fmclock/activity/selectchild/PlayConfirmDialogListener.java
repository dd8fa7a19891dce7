/*
 * Positive-button action of the no-Wi-Fi dialog that PlayToggleClickListener builds. It runs the
 * same start-playback steps as a direct play click: mark the content visible, store its id as the
 * activity's playKey, switch the icon to pause and set play_tag to true. It then sends ACTION_INIT
 * with the content id to PlayerService2. Unlike the direct path, it also sets the application's
 * firstRun flag to true.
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

class PlayConfirmDialogListener implements DialogInterface.OnClickListener {
    final PlayToggleClickListener parent;
    private final ContentInfo content;
    /**
     * The clicked play icon; it must be an ImageView because its drawable is swapped on confirm.
     */
    private final View view;

    PlayConfirmDialogListener(PlayToggleClickListener parent, ContentInfo content, View view) {
        this.parent = parent;
        this.content = content;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((FMClock) (parent.adapter.activity.getApplicationContext())).firstRun = true;
        content.visible = true;
        // playKey is what PlayToggleClickListener compares against, so a later click on this row
        // is treated as pause.
        parent.adapter.activity.playKey = content.id;
        ((ImageView) view).setImageResource(R.drawable.select_item_pause_ico);
        view.setTag(R.id.play_tag, true);
        // An existing player notification is cancelled before the new playback is initialised.
        if (PlayerService2.PlayerState.isNotificationShown) {
            final Intent intent = new Intent(PlayerService2.ACTION_NOTIFICATION_CANCEL);
            parent.adapter.activity.startService(intent);
        }
        // These flags are cleared exactly as in the direct play path.
        PlayContentActivity53.playerIdle = false;
        SleepFragment.playRequested = false;
        final Intent intent = new Intent(PlayerService2.ACTION_INIT);
        intent.putExtra(PlayerService2.EXTRA_PLAY_OWNER, PlayerService2.PlayOwnerType.DEFAULT);
        intent.putExtra("current_content_id", parent.adapter.activity.playKey);
        parent.adapter.activity.startService(intent);
    }
}
