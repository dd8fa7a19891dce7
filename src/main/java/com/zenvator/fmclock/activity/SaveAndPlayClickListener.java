/*
 * Dialog button handler that stores false under DailyPromptPrefs.PROMPT_KEY and then plays the
 * item at the captured position through ListenUrTravelActivity.playItemAt.
 */
package com.zenvator.fmclock.activity;

import android.content.DialogInterface;

import com.zenvator.fmclock.util.DailyPromptPrefs;

class SaveAndPlayClickListener implements DialogInterface.OnClickListener {
    final ListenUrTravelActivity activity;
    private final int position;

    SaveAndPlayClickListener(ListenUrTravelActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Written before playback starts, so the saved prompt state is already false by the time
        // playItemAt runs.
        DailyPromptPrefs
                .savePromptState(activity, DailyPromptPrefs.PROMPT_KEY,
                        false);
        ListenUrTravelActivity.playItemAt(activity, position);
    }
}
