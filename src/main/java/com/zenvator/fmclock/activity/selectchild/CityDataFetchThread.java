/*
 * Refreshes two cached catalog JSON strings for the selected city in the background, then asks the
 * owning activity's handler to show them. For each catalog (ctype 2, then ctype 3) it posts a
 * ShortcutMenu request only when that catalog's stored date is not today or its stored city flag
 * differs from the current city. A successful response stamps the city flag and date. A null
 * response falls back to the previously cached text or the bundled default. Either way the text is
 * written back to preferences. When no exception occurs it ends by sending message 10000, which
 * FeteMessageHandler turns into a display of the cached text for the current period.
 */
package com.zenvator.fmclock.activity.selectchild;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.region.City;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.CatalogData;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

class CityDataFetchThread extends Thread {
    /**
     * Activity whose preferences, application context and handler the thread uses; its handler
     * must already exist when the run reaches the end.
     */
    final PlayContentChildFeteActivity owner;

    CityDataFetchThread(PlayContentChildFeteActivity activity) {
        owner = activity;
    }

    @Override
    public void run() {
        try {
            // Dates are compared as yyyy-MM-dd strings, so each catalog is refetched on the first
            // run after the local date changes.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String today = dateFormat.format(new Date());
            SharedPreferences prefs = owner.getSharedPreferences(AppConfig.configPathKey, Context.MODE_PRIVATE);
            City lastCity = CommonUtils.getSelectedCity(owner.getApplicationContext());
            // Fallback province and city ids, used only when no city has been selected.
            String provinceId = "31";
            String cityId = "021";
            if (lastCity != null) {
                provinceId = lastCity.provinceId;
                cityId = lastCity.cityId;
            }

            //下载节目主菜单 (读取今日城市，获取城市内容，放入缓存)
            String cityInr = "{\"parameter\":{\"openid\":\"" + AppConfig.openId
                    + "\",\"ctype\":\"2\",\"cityid\":\"" + cityId + "\",\"provinceid\":\"" + provinceId + "\",\"version\":\"9\"},\"interfaceName\":\"ShortcutMenu\"}";
            // The city flag defaults to the current cityId, so a missing flag alone never forces a
            // fetch; only a stale or missing date, or a different stored city, does.
            if (!prefs.getString("DATE_OF_TODAY", "").equals(today) || !prefs.getString("FLAG_OF_TODAY_CITY",cityId).equals(cityId)) {
                String radioCatalogJson = HttpUtil.httpPostForm(ServerUrls.apiUrl, cityInr);
                // On a null response the date and flag are left unchanged, so the next run tries
                // the request again.
                if (radioCatalogJson == null) {
                    radioCatalogJson = prefs.getString("PLAY_CONTENT_RADIO_TEXT", CatalogData.radioCatalogJson);
                } else {
                    prefs.edit().putString("FLAG_OF_TODAY_CITY", cityId).commit();
                    prefs.edit().putString("DATE_OF_TODAY", today).commit();
                }
                // Written on both branches, so the handler can read PLAY_CONTENT_RADIO_TEXT
                // without knowing whether the fetch succeeded.
                prefs.edit().putString("PLAY_CONTENT_RADIO_TEXT", radioCatalogJson).commit();
                DebugLog.log(null, "需要的数据" + radioCatalogJson, getClass());
            }
            String cityInr2 = "{\"parameter\":{\"openid\":\"" + AppConfig.openId
                    + "\",\"ctype\":\"3\",\"cityid\":\"" + cityId + "\",\"provinceid\":\"" + provinceId + "\",\"version\":\"9\"},\"interfaceName\":\"ShortcutMenu\"}";
            // The sleep catalog keeps its own date key and its own city flag, so a city change
            // triggers this request even when the first request already stored the new city.
            if (!prefs.getString("DATE_OF_TODAY_SHUI", "").equals(today) || !prefs.getString("FLAG_OF_TODAY_CITY_SHUI",cityId).equals(cityId)) {
                String sleepCatalogJson = HttpUtil.httpPostForm(ServerUrls.apiUrl, cityInr2);
                if (sleepCatalogJson == null) {
                    sleepCatalogJson = prefs.getString("PLAY_CONTENT_RADIO_SLEEP_TEXT", CatalogData.radioSleepCatalogJson);
                } else {
                    prefs.edit().putString("FLAG_OF_TODAY_CITY_SHUI", cityId).commit();
                    prefs.edit().putString("DATE_OF_TODAY_SHUI", today).commit();
                }
                prefs.edit().putString("PLAY_CONTENT_RADIO_SLEEP_TEXT", sleepCatalogJson).commit();
                DebugLog.log(null, "需要的数据2" + sleepCatalogJson, getClass());
            }
            // The handler's 10000 case picks the day or sleep catalog from the period, updates the
            // views and dismisses the loading dialog.
            owner.handler.sendEmptyMessage(10000);
        } catch (Exception e) {
            // Any exception is only printed, and the run ends without sending message 10000.
            e.printStackTrace();
        }
    }
}
