/*
 * Hides the navigator's loginTipLayout with INVISIBLE, so the view keeps its layout space.
 */
package com.zenvator.fmclock.activity;

import android.view.View;

class HideLoadingRunnable implements Runnable
{

	final LeftNavigator owner;

	HideLoadingRunnable(LeftNavigator navigator)
	{
		owner = navigator;
	}

	@Override
	public void run()
	{
		owner.loginTipLayout.setVisibility(View.INVISIBLE);
	}
}
