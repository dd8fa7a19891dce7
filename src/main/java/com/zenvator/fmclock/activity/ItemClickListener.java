/*
 * Forwards a view click to the activity's onItemClick, with a null parent and a position and id of
 * zero.
 */
package com.zenvator.fmclock.activity;

import android.view.View;

class ItemClickListener implements View.OnClickListener
{
	final PlayContentActivity activity;

	ItemClickListener(PlayContentActivity playContentActivity)
	{
		activity = playContentActivity;
	}

	@Override
	public void onClick(View view)
	{
		activity.onItemClick(null, view, 0, 0);
	}
}
