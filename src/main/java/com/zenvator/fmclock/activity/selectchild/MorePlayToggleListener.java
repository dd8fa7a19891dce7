/*
 * Drives the play/pause button of one row in the More list. The button's play_tag chooses the
 * path. If the tag is null, playback is initialised after a network check and possibly a no-Wi-Fi
 * prompt, whose buttons hand off to MorePlayConfirmListener or MorePlayNeverAskListener. If the
 * tag is true, playback pauses, and if false, it resumes. The paths that change playback update
 * the icon, the tag and playingId together, and reach PlayerService2 only through startService
 * intents.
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

class MorePlayToggleListener implements View.OnClickListener {

    final PlayContentChildMoreActivity.ChildItemAdapter owner;
    private final ContentInfo content;

    MorePlayToggleListener(final PlayContentChildMoreActivity.ChildItemAdapter paramChildItemAdapter, final ContentInfo paramContentInfo) {

        this.owner = paramChildItemAdapter;
        this.content = paramContentInfo;
    }

    public void onClick(final View paramView) {

        Boolean localBoolean = (Boolean) paramView.getTag(R.id.play_tag);
        // When the row's id equals playingId (for example "42" and "42"), the tap is treated as
        // playing whatever the tag says, so it pauses.
        if (TextUtils.equals(content.id, owner.activity.playingId)) {
            localBoolean = true;
        }

        // These two values are set on every tap before any branch runs. This includes taps that
        // end in the no-network toast or in the prompt.
        SleepFragment.playRequested = false;
        ((FMClock) this.owner.activity.getApplicationContext()).pendingAlarmCount = 10;

        // With no connection only a toast is shown, and no playback state changes.
        if (localBoolean == null) {
            if (NetworkType.getNetworkType(this.owner.activity) == NetworkType.NONE) {
                Toast.makeText(this.owner.activity, R.string.net_conn_fail, Toast.LENGTH_SHORT).show();
            } else {
                // The prompt appears only when Wi-Fi is unavailable and the KEY_PLAY_NO_WIFI
                // prompt is due. Otherwise playback starts at once below.
                if ((!CommonUtils.isWifiAvailable(paramView.getContext()))
                        && (DailyPromptPrefs.isPromptDue(this.owner.activity, DailyPromptPrefs.KEY_PLAY_NO_WIFI))) {
                    // Nothing changes here until a button is pressed. Continue and do-not-ask
                    // start playback through their listeners, and cancel has no listener.
                    new AlertDialog.Builder(paramView.getContext()).setTitle(R.string.download_no_wifi).setPositiveButton(R.string.download_continue,
                            new MorePlayConfirmListener(this, this.content, paramView)).setNegativeButton(R.string.download_cancel, null).setNeutralButton(R.string.btn_do_not_ask_again_today,
                            new MorePlayNeverAskListener(this, this.content, paramView)).show();
                } else {
                    // This direct path repeats the dialog listeners' steps but does not set
                    // firstRun.
                    this.content.visible = true;
                    this.owner.activity.playingId = this.content.id;
                    ((ImageView) paramView).setImageResource(R.drawable.select_item_pause_ico);
                    paramView.setTag(R.id.play_tag, true);

                    if (PlayerService2.resumePlayback.isNotificationShown) {
                        Intent localIntent = new Intent(PlayerService2.ACTION_NOTIFICATION_CANCEL);
                        this.owner.activity.startService(localIntent);
                    }

                    PlayContentActivity53.playerIdle = false;

                    final Intent localIntent = new Intent(PlayerService2.ACTION_INIT);
                    localIntent.putExtra(PlayerService2.EXTRA_PLAY_OWNER, PlayerService2.PlayOwnerType.DEFAULT);
                    localIntent.putExtra("current_content_id", this.owner.activity.playingId);
                    this.owner.activity.startService(localIntent);
                }
            }
        } else if (localBoolean.booleanValue()) //如果正在播放
        {
        	/*
        	 * 被暂停状态
        	 */
            this.content.visible = false;
            // Clearing playingId to the empty string means the next tap no longer matches by id.
            // It then falls back to the tag, now false, and resumes.
            this.owner.activity.playingId = "";
            paramView.setTag(R.id.play_tag, false);
            Intent localIntent = new Intent(PlayerService2.ACTION_PAUSE);
            // The pause and continue intents name the package explicitly, while the init and
            // cancel intents here do not.
            localIntent.setPackage("com.zenvator.fmclock");
            this.owner.activity.startService(localIntent);
            ((ImageView) paramView).setImageResource(R.drawable.select_item_play_ico);
        } else {
            // Restoring playingId to this row makes the next tap match by id and pause.
            this.owner.activity.playingId = this.content.id;
            ((ImageView) paramView).setImageResource(R.drawable.select_item_pause_ico);
            paramView.setTag(R.id.play_tag, true);

            Intent localIntent = new Intent(PlayerService2.ACTION_CONTINUE);
            localIntent.setPackage("com.zenvator.fmclock");
            this.owner.activity.startService(localIntent);
        }
    }
}
