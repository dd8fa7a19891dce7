/*
 * Handles a click on a row's play icon in the PlayContentChildFeteActivity list. The icon's
 * play_tag holds null before any play, true while playing and false while paused. A row whose id
 * equals the activity's playKey counts as playing whatever its tag says. From null, no network
 * shows a toast; Wi-Fi, or a daily prompt that is not due, starts playback through ACTION_INIT.
 * Otherwise a dialog offers continue (PlayConfirmDialogListener), cancel, or the do-not-ask-again
 * button. From true it pauses and clears playKey; from false it sends ACTION_CONTINUE.
 */
package com.zenvator.fmclock.activity.selectchild;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.PlayContentActivity53;
import com.zenvator.fmclock.activity.fragment.SleepFragment;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.DailyPromptPrefs;
import com.zenvator.fmclock.util.NetworkType;

class PlayToggleClickListener implements View.OnClickListener {
    final PlayContentChildFeteActivity.ContentAdapter adapter;
    private final ContentInfo content;

    PlayToggleClickListener(PlayContentChildFeteActivity.ContentAdapter adapter, ContentInfo content) {
        this.adapter = adapter;
        this.content = content;
    }

    @Override
    public void onClick(View v) {
        Boolean playFlag = (Boolean) v.getTag(R.id.play_tag);
        // Rows are rebound with play_tag cleared, so playKey is what still marks the row that is
        // playing.
        if (TextUtils.equals(content.id, adapter.activity.playKey)) {
            playFlag = true;
        }
        ((FMClock) (adapter.activity.getApplicationContext())).pendingAlarmCount = 10;
        if (playFlag == null) {
            if (NetworkType.getNetworkType(adapter.activity) == NetworkType.NETWORK_NONE) {
                Toast.makeText(adapter.activity, R.string.net_conn_fail, Toast.LENGTH_SHORT).show();
            } else if (CommonUtils.isWifiAvailable(v.getContext()) || !DailyPromptPrefs.isPromptDue(adapter.activity, DailyPromptPrefs.PREFS_COUNT_C)) {
                content.visible = true;
                adapter.activity.playKey = content.id;
                ((ImageView) v).setImageResource(R.drawable.select_item_pause_ico);
                v.setTag(R.id.play_tag, true);
                // An existing player notification is cancelled before the new playback is
                // initialised.
                if (PlayerService2.PlayerState.isNotificationShown) {
                    Intent intent = new Intent(PlayerService2.ACTION_NOTIFICATION_CANCEL);
                    adapter.activity.startService(intent);
                }
                PlayContentActivity53.playerIdle = false;
                SleepFragment.playRequested = false;
                // The service receives the content id through the current_content_id extra, with
                // the default play owner.
                Intent intent = new Intent(PlayerService2.ACTION_INIT);
                intent.putExtra(PlayerService2.EXTRA_PLAY_OWNER, PlayerService2.PlayOwnerType.DEFAULT);
                intent.putExtra("current_content_id", adapter.activity.playKey);
                adapter.activity.startService(intent);
            } else {
                // Cancel has no listener, so the dialog just closes and play_tag stays null.
                new AlertDialog.Builder(v.getContext())
                        .setTitle(R.string.download_no_wifi)
                        .setPositiveButton(R.string.download_continue, new PlayConfirmDialogListener(this, content, v))
                        .setNegativeButton(R.string.download_cancel, null)
                        .setNeutralButton(R.string.btn_do_not_ask_again_today, new FeteConfirmPlayListener(this, content, v))
                        .show();
            }
        } else {
            if (playFlag) {
                content.visible = false;
                // Clearing playKey lets the next click follow play_tag, which is now false, and
                // continue playback.
                adapter.activity.playKey = "";
                v.setTag(R.id.play_tag, false);
                Intent intent = new Intent(PlayerService2.ACTION_PAUSE);
                intent.setPackage("com.zenvator.fmclock");
                adapter.activity.startService(intent);
                ((ImageView) v).setImageResource(R.drawable.select_item_play_ico);
            } else {
                ((ImageView) v).setImageResource(R.drawable.select_item_pause_ico);
                v.setTag(R.id.play_tag, true);
                Intent intent = new Intent(PlayerService2.ACTION_CONTINUE);
                intent.setPackage("com.zenvator.fmclock");
                adapter.activity.startService(intent);
            }
        }
    }
}
