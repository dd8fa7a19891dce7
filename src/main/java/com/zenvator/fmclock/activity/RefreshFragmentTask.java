package com.zenvator.fmclock.activity;

import android.support.v4.app.Fragment;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.fragment.RefreshFragment;

/**
 * Refreshes the RefreshFragment in the main container, reaching MainActivity through the
 * NavAnimTask's navigator.
 */
class RefreshFragmentTask implements Runnable
{

	final LeftNavigator.NavAnimTask holder;

	RefreshFragmentTask(LeftNavigator.NavAnimTask task)
	{
		holder = task;
	}

	@Override
	public void run()
	{
		// The navigator's activity must be a MainActivity, or the cast throws ClassCastException.
		Fragment currentFragment = ((MainActivity) holder.navigator.activity).getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
		if (currentFragment instanceof RefreshFragment)
		{
			((RefreshFragment) currentFragment).refresh();
		}
	}
}
