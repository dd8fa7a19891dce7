/*
 * Dialog button handler for setting the sleep timer. It sets the app's firstRun flag, then sends
 * the fragment's handler a message whose obj is the clicked view's context. The handler uses that
 * context to start playing.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.DialogInterface;
import android.os.Message;
import android.view.View;

import com.zenvator.fmclock.FMClock;

final class SleepTimerSetDialogListener implements DialogInterface.OnClickListener {
	final SleepFragment fragment;
	private final View view;

	SleepTimerSetDialogListener(SleepFragment fragment, View view) {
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

		Message msg = fragment.handler.obtainMessage();
		msg.obj = view.getContext();
		msg.sendToTarget();
	}
}
