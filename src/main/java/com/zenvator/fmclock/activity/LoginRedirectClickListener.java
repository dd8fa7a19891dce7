/*
 * Dialog button handler that opens BedFriendLoginActivity with the left_in/right_out animations
 * and then finishes the current PlayContentActivity.
 */
package com.zenvator.fmclock.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.bedfriend.BedFriendLoginActivity;

class LoginRedirectClickListener implements DialogInterface.OnClickListener
{
	final PlayContentActivity activity;

	LoginRedirectClickListener(PlayContentActivity playContentActivity)
	{
		activity = playContentActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton)
	{
		activity.startActivity(new Intent(activity, BedFriendLoginActivity.class));
		// Must follow startActivity directly so that these animations, not the default ones, apply
		// to this switch.
		activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
		activity.finish();
	}
}
