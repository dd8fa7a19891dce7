/*
 * Handler tied to the activity whose switch has no cases, so every message it receives is ignored.
 */
package com.zenvator.fmclock.activity;

import android.os.Handler;
import android.os.Message;

class PlayEndMessageHandler extends Handler {
	final PlayEndShowTodayActivity activity;

	PlayEndMessageHandler(PlayEndShowTodayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		}
	}
}
