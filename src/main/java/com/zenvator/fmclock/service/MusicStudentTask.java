/*
 * Fetches two catalog JSON texts by GET and stores them in the app's shared preferences. When a
 * fetch returns null, the previously stored text is written back, or the built-in CatalogData
 * default if nothing was stored, so both keys always end up with some catalog. endRun then signals
 * completion to the service.
 */
package com.zenvator.fmclock.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.CatalogData;
import com.zenvator.fmclock.util.HttpUtil;

class MusicStudentTask implements Runnable {
	final CommonHttpService service;
	MusicStudentTask(CommonHttpService service) {
		this.service = service;
	}

	@Override
	public void run() {
		try {

			SharedPreferences preferences = this.service.getSharedPreferences(AppConfig.configPathKey,
					Context.MODE_PRIVATE);
			String ret = HttpUtil
					.httpGet(ServerUrls.typeMenuV2CityUrl, "utf-8");
			// A failed fetch keeps the cached value rather than blanking it.
			if (ret == null) {
				ret = preferences.getString("PLAY_CONTENT_MUSIC_STUDENT_TEXT",
						CatalogData.studentCatalogJson);
			}
			preferences.edit()
					.putString("PLAY_CONTENT_MUSIC_STUDENT_TEXT", ret).commit();
			ret = HttpUtil
					.httpGet(ServerUrls.typeMenuV2TypeUrl, "utf-8");
			if (ret == null) {
				ret = preferences
						.getString("PLAY_CONTENT_MUSIC_STUDENT__SLEEP_TEXT",
								CatalogData.catalogJson);
			}
			preferences.edit()
					.putString("PLAY_CONTENT_MUSIC_STUDENT__SLEEP_TEXT", ret)
					.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.service.endRun();
	}
}
