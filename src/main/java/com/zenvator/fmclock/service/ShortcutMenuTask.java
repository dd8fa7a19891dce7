/*
 * Refreshes two ShortcutMenu catalogs from the API, the radio menu (ctype 2) and the sleep menu
 * (ctype 3), and caches each in shared preferences. Each one is fetched at most once per day per
 * city, tracked by its own date and city keys. When no city is selected, province "31" and city
 * "021" are sent. A failed fetch rewrites the cached or built-in text but leaves the date and city
 * keys alone, so the next run tries again.
 */
package com.zenvator.fmclock.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.region.City;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.CatalogData;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

class ShortcutMenuTask implements Runnable {
	final CommonHttpService service;
	ShortcutMenuTask(CommonHttpService service) {
		this.service = service;
	}

	@Override
	public void run() {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String currentDate = format.format(new Date());
			SharedPreferences preferences = this.service.getSharedPreferences(AppConfig.configPathKey,
					Context.MODE_PRIVATE);
			City city = CommonUtils
					.getSelectedCity(this.service.getApplicationContext());
			
			String provinceid = "31";
			String cityid = "021";
			if (city != null) {
				provinceid = city.provinceId;
				cityid = city.cityId;
			}
			
			// The request JSON is built by string concatenation with version 9 and the selected
			// province and city ids.
			String param = "{\"parameter\":{\"openid\":\""
					+ AppConfig.openId
					+ "\",\"ctype\":\"2\",\"cityid\":\""
					+ cityid
					+ "\",\"provinceid\":\""
					+ provinceid
					+ "\",\"version\":\"9\"},\"interfaceName\":\"ShortcutMenu\"}";

			// A refetch happens when the stored date is not today or the stored city differs. The
			// city key defaults to the current cityid, so a missing city flag alone does not force
			// a fetch.
			if (!preferences.getString("DATE_OF_TODAY", "").equals(currentDate)
					|| !preferences.getString("FLAG_OF_TODAY_CITY", cityid)
							.equals(cityid)) {
				String ret = HttpUtil.httpPostForm(
						ServerUrls.apiUrl, param);
				if (ret == null) {
					ret = preferences.getString(
							"PLAY_CONTENT_RADIO_TEXT",
							CatalogData.radioCatalogJson);
				} else {
					// The date and city are recorded only after a non-null reply, which marks
					// today's radio menu as fetched for this city.
					preferences.edit().putString("FLAG_OF_TODAY_CITY", cityid)
							.commit();
					preferences.edit().putString("DATE_OF_TODAY", currentDate)
							.commit();
				}
				preferences.edit().putString("PLAY_CONTENT_RADIO_TEXT", ret)
						.commit();
			}
			param = "{\"parameter\":{\"openid\":\""
					+ AppConfig.openId
					+ "\",\"ctype\":\"3\",\"cityid\":\""
					+ cityid
					+ "\",\"provinceid\":\""
					+ provinceid
					+ "\",\"version\":\"9\"},\"interfaceName\":\"ShortcutMenu\"}";
			// The sleep menu (ctype 3) keeps its own date key and its own city flag.
			if (!preferences.getString("DATE_OF_TODAY_SHUI", "").equals(
					currentDate)
					|| !preferences.getString("FLAG_OF_TODAY_CITY_SHUI", cityid)
							.equals(cityid)) {
				String ret = HttpUtil.httpPostForm(
						ServerUrls.apiUrl, param);
				if (ret == null) {
					ret = preferences.getString(
							"PLAY_CONTENT_RADIO_SLEEP_TEXT",
							CatalogData.defaultCatalogJson);
				} else {
					preferences.edit().putString("FLAG_OF_TODAY_CITY_SHUI", cityid)
							.commit();
					preferences.edit().putString("DATE_OF_TODAY_SHUI",
							currentDate).commit();
				}
				preferences.edit()
						.putString("PLAY_CONTENT_RADIO_SLEEP_TEXT", ret)
						.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.service.endRun();
	}
}
