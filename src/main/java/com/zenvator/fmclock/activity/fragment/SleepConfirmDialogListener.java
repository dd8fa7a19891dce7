/*
 * Confirm handler for a sleep dialog. It sets the app's firstRun flag and stores false for the
 * PREFS_COUNT_B prompt. It then sends the fragment's handler a message carrying the clicked view's
 * context, and the handler starts playback with it.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.DialogInterface;
import android.os.Message;
import android.view.View;

import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.util.DailyPromptPrefs;

final class SleepConfirmDialogListener implements DialogInterface.OnClickListener {
	final SleepFragment fragment;
	private final View view;

	SleepConfirmDialogListener(SleepFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.DialogInterface.OnClickListener#onClick(android.content
	 * .DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dia, int which) {
		FMClock app = (FMClock) fragment.getActivity().getApplicationContext();
		app.firstRun = true;
		DailyPromptPrefs.savePromptState(fragment.getActivity(), DailyPromptPrefs.PREFS_COUNT_B,
				false);

		Message msg = fragment.handler.obtainMessage();
		// The handler casts obj to Context, so obj must be set before the message is sent.
		msg.obj = view.getContext();
		msg.sendToTarget();
	}
}
