/*
 * Refreshes MainActivity's main container fragment when it is a RefreshFragment, and skips all
 * work while LeftNavigator's static isMenuOpen flag is set.
 */
package com.zenvator.fmclock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.fragment.RefreshFragment;

class RefreshFragmentReceiver extends BroadcastReceiver
{

	final MainActivity activity;

	RefreshFragmentReceiver(MainActivity mainActivity)
	{
		activity = mainActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// While the menu is open the broadcast is simply dropped; nothing in this class replays it
		// after the menu closes.
		if (LeftNavigator.isMenuOpen)
		{
			return;
		}
		Fragment currentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
		if (currentFragment instanceof RefreshFragment)
		{
			((RefreshFragment) currentFragment).refresh();
		}
	}
}
