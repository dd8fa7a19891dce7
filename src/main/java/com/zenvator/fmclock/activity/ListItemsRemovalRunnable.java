/*
 * Hands the list to the activity's weather update and then finishes the activity when the list has
 * no items left.
 */
package com.zenvator.fmclock.activity;

import java.util.ArrayList;

class ListItemsRemovalRunnable implements Runnable
{
	final AlarmListObserver holder;
	private final ArrayList items;

	ListItemsRemovalRunnable(AlarmListObserver observer, ArrayList list)
	{
		holder = observer;
		items = list;
	}

	@Override
	public void run()
	{
		holder.activity.weather.update(items);
		if (items.size() <= 0)
		{
			holder.activity.finish();
		}
	}
}
