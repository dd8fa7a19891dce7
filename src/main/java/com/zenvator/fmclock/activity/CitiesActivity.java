/*
 * Lets the user choose the weather city from an expandable province-to-city list, or pick
 * automatic location. Provinces come from RegionDao, and ProvinceCityAdapter fetches each
 * province's cities by its REAL_ID. chooseCity saves the choice under CITY_CHOOSE and turns "自动定位"
 * into the located city from CITY_LOCATE. It then looks up that city's weather code, starts the
 * GET_WEATHER service and closes. A receiver for city-change and locate-failed broadcasts is
 * registered in onCreate and removed in onDestroy, and slide animations play on entry and exit.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.region.CityTable;
import com.zenvator.fmclock.region.ProvinceTable;
import com.zenvator.fmclock.region.RegionDao;
import com.umeng.analytics.MobclickAgent;

public class CitiesActivity extends Activity implements View.OnClickListener {

	private View backButton, locateButton;

	private ExpandableListView citiesList;
	TextView locateCityText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
		setContentView(R.layout.cities);
		backButton = findViewById(R.id.settings_back);
		citiesList = (ExpandableListView) findViewById(R.id.settings_cities_list);
		locateCityText = (TextView) findViewById(R.id.settings_locate_city);
		locateButton = findViewById(R.id.settings_locate_button);

		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		// Shows the last located city, or an empty string if no location has ever been stored.
		String locateCity = p.getString("CITY_LOCATE", "");
		locateCityText.setText(locateCity);

		backButton.setOnClickListener(this);
		locateCityText.setOnClickListener(this);
		locateButton.setOnClickListener(this);
		loadCities();
		registerCityReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterCityReceiver();
	}

	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

	public void onBackPressed() {
		// Back returns RESULT_OK, the same as the on-screen back button.
		setResult(RESULT_OK);
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_back:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.settings_locate_city:
			// The located-city text and the locate button both choose the automatic-location
			// marker.
			chooseCity("自动定位");
			break;
		case R.id.settings_locate_button:
			chooseCity("自动定位");
			break;
		}
	}

	private void loadCities() {

		Cursor cursor = RegionDao.queryProvinces(this);

		String[] groupFrom = { ProvinceTable.NAME.toString() };
		int[] groupTo = { R.id.cities_group_item };
		String[] childFrom = { CityTable.NAME.toString() };
		int[] childTo = { R.id.cities_child_item };

		// The province cursor is handed to the adapter, which builds the child rows per group
		// through getChildrenCursor.
		ProvinceCityAdapter cityAdapter = new ProvinceCityAdapter(this, cursor,
				R.layout.cities_group_item, groupFrom, groupTo,
				R.layout.cities_child_item, childFrom, childTo);
		citiesList.setAdapter(cityAdapter);
		citiesList.setOnChildClickListener(new CitiesChildClickListener(this));
	}

	/**
	 * The choice is saved before it is resolved, so the marker itself is what gets stored. If no
	 * located city is saved yet, nothing is requested and the screen stays open.
	 */
	final void chooseCity(String name) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = p.edit();
		editor.putString("CITY_CHOOSE", name);
		// commit() writes synchronously, so the choice is on disk before the weather request
		// starts.
		editor.commit();

		if (TextUtils.equals(name, "自动定位")) {
			name = p.getString("CITY_LOCATE", null);
		}
		if (!TextUtils.isEmpty(name)) {
			String weatherId = RegionDao.queryCityByName(this, name).weatherCode;
			Intent intent = new Intent("com.zenvator.fmclock.action.GET_WEATHER");
			// Pins the intent to this app's package so the service is resolved inside the app.
			intent.setPackage("com.zenvator.fmclock");
			intent.putExtra("WEATHER_ID", weatherId);
			startService(intent);
			finish();
		}
	}

	/**
	 * Created with the activity so it can call back into it; onDestroy must unregister this same
	 * instance.
	 */
	private BroadcastReceiver cityChangeReceiver = new CitiesLocateReceiver(this);

	private void registerCityReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zenvator.fmclock.action.CITY_CHANGE");
		intentFilter.addAction("com.zenvator.fmclock.action.LOCATE_FAILED");
		registerReceiver(cityChangeReceiver, intentFilter);
	}

	private void unregisterCityReceiver() {
		unregisterReceiver(cityChangeReceiver);
	}

	public class ProvinceCityAdapter extends SimpleCursorTreeAdapter {

		public ProvinceCityAdapter(Context context, Cursor cursor,
				int groupLayout, String[] groupFrom, int[] groupTo,
				int childLayout, String[] childFrom, int[] childTo) {
			super(context, cursor, groupLayout, groupFrom, groupTo,
					childLayout, childFrom, childTo);
		}

		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {
			// Called by SimpleCursorTreeAdapter for a province row. It reads that row's REAL_ID
			// and queries the cities with that id.
			int column = groupCursor.getColumnIndex(ProvinceTable.REAL_ID
					.toString());
			String id = groupCursor.getString(column);
			return RegionDao.queryCitiesByProvince(CitiesActivity.this, id);
		}

	}

}
