package com.zenvator.fmclock.activity;

import android.support.v4.app.Fragment;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.fragment.RefreshFragment;

/**
 * When run, finds the fragment in MainActivity's main container and calls refresh only if that
 * fragment implements RefreshFragment; otherwise nothing happens.
 */
class RefreshFragmentRunnable implements Runnable
{

	final MainActivity activity;

	RefreshFragmentRunnable(MainActivity mainActivity)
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
