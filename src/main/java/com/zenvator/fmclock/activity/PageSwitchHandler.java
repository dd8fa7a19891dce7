package com.zenvator.fmclock.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Treats each message's what value as a page index and smoothly scrolls the activity's ViewPager
 * to that page.
 */
class PageSwitchHandler extends Handler
{
	final PlayContentActivity53 activity;

	PageSwitchHandler(PlayContentActivity53 playContentActivity53)
	{
		activity = playContentActivity53;
	}

	@Override
	public void handleMessage(Message msg)
	{
		activity.viewPager.setCurrentItem(msg.what, true);
		super.handleMessage(msg);
	}
}
