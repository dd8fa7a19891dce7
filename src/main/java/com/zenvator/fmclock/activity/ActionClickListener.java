/*
 * Click handler whose every click ends its PlayContentActivity53 through that activity's
 * finishWithResult.
 */
package com.zenvator.fmclock.activity;

import android.view.View;

class ActionClickListener implements View.OnClickListener
{
	final PlayContentActivity53 activity;

	ActionClickListener(PlayContentActivity53 playContentActivity53)
	{
		activity = playContentActivity53;
	}

	@Override
	public void onClick(View v)
	{
		activity.finishWithResult();
	}
}
