/*
 * Sets the navigator's loginTipLayout to INVISIBLE, hiding it while keeping its space in the
 * layout.
 */
package com.zenvator.fmclock.activity;

import android.view.View;

class HideViewRunnable implements Runnable
{

	final LeftNavigator owner;

	HideViewRunnable(LeftNavigator navigator)
	{
		owner = navigator;
	}

	@Override
	public void run()
	{
		owner.loginTipLayout.setVisibility(View.INVISIBLE);
	}
}
