/*
 * Handler for the sleep fragment that, for any message, plays content with the Context in msg.obj
 * and switches the play button to its pause image.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenvator.fmclock.R;

final class SleepHandler extends Handler {
	final SleepFragment fragment;

	SleepHandler(SleepFragment fragment) {
		this.fragment = fragment;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
		fragment.playContent((Context) msg.obj);
		fragment.playButton.setImageResource(R.drawable.home_sleep_pause_btn);
	}
}
