/*
 * Loops a fade-and-scale animation over the two sleep images of PlayerActivity. Each message 0
 * advances one step and schedules the next through sleepHandler.
 */
package com.zenvator.fmclock.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class PlayerAnimHandler extends Handler {
	final PlayerActivity activity;

	PlayerAnimHandler(PlayerActivity activity) {
		this.activity = activity;

	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// Step 0 animates image 1, step 1 animates image 2 after 500 ms, and step 2 hides both
			// after 1000 ms and restarts after 500 ms, giving a 2000 ms cycle.
			switch (activity.sleepCount) {
			case 0:
				activity.sleepBgImage1.startAnimation(activity.fadeScaleAnimation);
				activity.sleepHandler.sendEmptyMessageDelayed(0, 500);
				activity.sleepCount++;
				break;
			case 1:
				activity.sleepBgImage2.startAnimation(activity.fadeScaleAnimation2);
				activity.sleepHandler.sendEmptyMessageDelayed(0, 1000);
				activity.sleepCount++;
				break;
			case 2:
				activity.sleepBgImage1.setVisibility(View.INVISIBLE);
				activity.sleepBgImage2.setVisibility(View.INVISIBLE);

				activity.sleepCount = 0;
				activity.sleepHandler.sendEmptyMessageDelayed(0, 500);
				break;
			}

			break;
		}
	}
}
