package com.zenvator.fmclock.activity;

import android.content.DialogInterface;

/**
 * Dialog button listener holding a PlayContentActivity reference, whose onClick leaves the
 * dialog's default behavior untouched.
 */
class DismissClickListener6 implements DialogInterface.OnClickListener
{
	final PlayContentActivity activity;

	DismissClickListener6(PlayContentActivity playContentActivity)
	{
		activity = playContentActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton)
	{

	}
}
