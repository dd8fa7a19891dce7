/*
 * Handler bound to PlayContentActivity53 whose handleMessage ignores every message it receives.
 */
package com.zenvator.fmclock.activity;

import android.os.Handler;
import android.os.Message;

class EmptyHandler extends Handler
{
	final PlayContentActivity53 activity;

	EmptyHandler(PlayContentActivity53 playContentActivity53)
	{
		activity = playContentActivity53;
	}

	@Override
	public void handleMessage(Message msg)
	{

	}
}
