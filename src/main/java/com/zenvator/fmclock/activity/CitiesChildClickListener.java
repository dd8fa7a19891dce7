/*
 * Handles a tap on a city row in the province and city list. It reads the NAME column from the
 * cursor the adapter returns for the group and child positions, then passes that city name to
 * chooseCity.
 */
package com.zenvator.fmclock.activity;

import android.database.Cursor;
import android.view.View;
import android.widget.ExpandableListView;

import com.zenvator.fmclock.region.CityTable;

class CitiesChildClickListener implements ExpandableListView.OnChildClickListener {

	final CitiesActivity activity;

	CitiesChildClickListener(CitiesActivity cities_Activity) {
		super();
		activity = cities_Activity;
	}

	public boolean onChildClick(ExpandableListView expandablelistview, View view, 
			int i, int j, long l) {
		Cursor cursor = ((CitiesActivity.ProvinceCityAdapter) expandablelistview
				.getExpandableListAdapter()).getChild(i, j);
		String s = cursor
				.getString(cursor.getColumnIndex(CityTable.NAME.toString()));
		activity.chooseCity(s);
		// Returning false reports the click as not handled by this listener.
		return false;
	}
}
