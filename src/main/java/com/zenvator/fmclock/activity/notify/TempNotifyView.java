/*
 * Prepares a temporary notification area inside a host activity. The constructor sizes it to 80%
 * of the screen width and 60% of its height, hides it and creates a broadcast receiver. The
 * receiver's onReceive only writes a debug log entry. notifyAction is the action string meant for
 * this notification.
 */
package com.zenvator.fmclock.activity.notify;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;

public class TempNotifyView {

	public static String notifyAction = "com.zenvator.fmclock.showtempmsg_notify_with_alarm";

	private NotifyReceiver receiver;
	private Activity activity;

	/** 屏幕高 */
	private int screenHeight;
	/** 屏幕宽度 */
	private int screenWidth;

	/** 这个就是临时通知的 */
	private RelativeLayout notifyArea;
	
	
	public TempNotifyView(Activity activity) {
		screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
		screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		this.activity = activity;

		// The host activity must already have set a layout containing this view, or the
		// layout-params call below throws.
		notifyArea = (RelativeLayout) this.activity.findViewById(R.id.play2_player_temp_notify_area);

		ViewGroup.MarginLayoutParams parms = (ViewGroup.MarginLayoutParams) notifyArea.getLayoutParams();
		// E.g. a 1920x1080 screen gives a 1152 px high, 864 px wide area.
		parms.height = (int) (screenHeight * 0.6);
		parms.width = (int) (screenWidth * 0.8);
		notifyArea.setLayoutParams(parms);

		notifyArea.setVisibility(View.GONE);

		// 创建广播接收器
		receiver = new NotifyReceiver();
		

	}
	
	private class NotifyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			DebugLog.log(null, "1", getClass());
		}
		
	}
	


}
