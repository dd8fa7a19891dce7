/*
 * Drives a looping fade animation over the two sleep backgrounds of PlayerActivity2 on message 0,
 * and locks the screen through ScreenOffUtil on message 1.
 */
package com.zenvator.fmclock.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zenvator.fmclock.util.ScreenOffUtil;

class Player2AnimHandler extends Handler {
	final PlayerActivity2 activity;

	Player2AnimHandler(PlayerActivity2 activity) {
		this.activity = activity;

	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// sleepCount steps through 0, 1 and 2, and each step schedules the next through
			// activity.handler. Step 0 fades image 1, step 1 fades image 2 after 500 ms, and step
			// 2 hides both after 1000 ms and returns to step 0 after 500 ms, so one cycle lasts
			// 2000 ms.
			switch (activity.sleepCount) {
			case 0:
				activity.sleepWhileBg1.startAnimation(activity.fadeOutAnimation);
				activity.handler.sendEmptyMessageDelayed(0, 500);
				activity.sleepCount++;
				break;
			case 1:
				activity.sleepWhileBg2.startAnimation(activity.fadeOutAnimation2);
				activity.handler.sendEmptyMessageDelayed(0, 1000);
				activity.sleepCount++;
				break;
			case 2:
				activity.sleepWhileBg1.setVisibility(View.INVISIBLE);
				activity.sleepWhileBg2.setVisibility(View.INVISIBLE);

				activity.sleepCount = 0;
				activity.handler.sendEmptyMessageDelayed(0, 500);
				break;
			}

			break;
		case 1:
			ScreenOffUtil.lockScreen(activity);
			break;
		}
	}
}
