/*
 * When run, looks up the fragment in MainActivity's main container and calls refresh on it only if
 * it is a RefreshFragment; any other fragment, or none, is left alone.
 */
package com.zenvator.fmclock.activity;

import android.support.v4.app.Fragment;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.fragment.RefreshFragment;

class DelayedRefreshFragmentRunnable implements Runnable
{

	final MainActivity activity;

	DelayedRefreshFragmentRunnable(MainActivity mainActivity)
	{
		activity = mainActivity;
	}

	@Override
	public void run()
	{
		Fragment currentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
		if (currentFragment instanceof RefreshFragment)
		{
			((RefreshFragment) currentFragment).refresh();
		}
	}
}
