/*
 * Runs forever. While the activity's ready flag is set, it keeps posting the current pageIndex to
 * updateHandler and then rotates the banner.
 */
package com.zenvator.fmclock.activity;

class AutoScrollRunnable implements Runnable
{
	final PlayContentActivity53 activity;

	AutoScrollRunnable(PlayContentActivity53 playContentActivity53)
	{
		activity = playContentActivity53;
	}

	@Override
	public void run()
	{
		while (true)
		{
			// PagerTouchListener clears ready during a touch, which stops the posting until the
			// finger lifts.
			while (activity.ready)
			{
				activity.updateHandler.sendEmptyMessage(activity.pageIndex.get());
				activity.rotateBanner();
			}
		}
	}
}
