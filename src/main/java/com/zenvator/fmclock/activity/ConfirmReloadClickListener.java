/*
 * Dialog button listener that, when clicked, writes false for the first daily prompt counter key
 * through DailyPromptPrefs and then has the parent activity restart playback from the beginning.
 */
package com.zenvator.fmclock.activity;

import android.content.DialogInterface;

import com.zenvator.fmclock.util.DailyPromptPrefs;

class ConfirmReloadClickListener implements DialogInterface.OnClickListener {
    final ListenUrTravelActivity parent;

    ConfirmReloadClickListener(ListenUrTravelActivity parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DailyPromptPrefs.savePromptState(parent,
                DailyPromptPrefs.PREFS_COUNT_A, false);

        // 重新开始播放
        parent.playFromStart();
    }
}
