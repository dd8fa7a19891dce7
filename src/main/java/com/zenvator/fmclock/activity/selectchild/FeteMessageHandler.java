/*
 * Applies catalog results to the owning activity's views. Messages 1 and 3 carry catalog text in
 * obj: it is shown and cached under the current period's key. When this and the two sibling
 * screens' ids are all non-empty, the period's date is also stamped as today and the shared helper
 * is dismissed. Message 10000, sent by CityDataFetchThread, shows the cached catalog for period 1
 * or 2 if that period's date is today, otherwise the empty layout, and then dismisses the loading
 * dialog. Other message codes are ignored.
 */
package com.zenvator.fmclock.activity.selectchild;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zenvator.fmclock.activity.PlayContentActivity53;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.CatalogData;

import java.text.SimpleDateFormat;
import java.util.Date;

class FeteMessageHandler extends Handler {
    final PlayContentChildFeteActivity owner;

    FeteMessageHandler(PlayContentChildFeteActivity activity) {
        owner = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        SharedPreferences prefs = owner.getSharedPreferences(AppConfig.configPathKey, Context.MODE_PRIVATE);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Same yyyy-MM-dd form that CityDataFetchThread stores, so the date string comparisons
        // below can match.
        String today = dateFormat.format(new Date());
        switch (msg.what) {
            case 1:
            case 3:
                // data to display
                PlayContentChildFeteActivity.currentRadioId = (String) msg.obj;
                owner.showContent(PlayContentChildFeteActivity.currentRadioId);
                // Period 1 uses the day keys; every other period writes the sleep keys ending in
                // _SHUI.
                if (PlayContentActivity53.period == 1) {
                    prefs.edit().putString("PLAY_CONTENT_RADIO_TEXT", PlayContentChildFeteActivity.currentRadioId).commit();
                    // Stamping today's date here makes a later 10000 message show this cached text
                    // instead of the empty layout.
                    if (PlayContentChildFeteActivity.areAllNonEmpty(
                            PlayContentChildFeteActivity.currentRadioId,
                            PlayContentChildMoreActivity.currentTag,
                            PlayContentChildStudentActivity.lastPlayedId)) {
                        prefs.edit().putString("DATE_OF_TODAY", today).commit();
                        PlayContentChildFeteActivity.helper.dismiss();
                    }
                } else {
                    prefs.edit().putString("PLAY_CONTENT_RADIO_SLEEP_TEXT", PlayContentChildFeteActivity.currentRadioId).commit();
                    if (PlayContentChildFeteActivity.areAllNonEmpty(
                            PlayContentChildFeteActivity.currentRadioId,
                            PlayContentChildMoreActivity.currentTag,
                            PlayContentChildStudentActivity.lastPlayedId)) {
                        prefs.edit().putString("DATE_OF_TODAY_SHUI", today).commit();
                        PlayContentChildFeteActivity.helper.dismiss();
                    }
                }
                break;
            case 10000:
            if (PlayContentActivity53.period == 1) {
                // A date other than today means neither a successful fetch nor a fully loaded
                // message 1 or 3 stored today's date, so the list is hidden and the no-radio
                // layout shown.
                if (!prefs.getString("DATE_OF_TODAY", "").equals(today)) {
                    owner.noRadioLayout.setVisibility(View.VISIBLE);
                    owner.radioListScroll.setVisibility(View.GONE);
                } else {
                    String radioCatalogJson = prefs.getString("PLAY_CONTENT_RADIO_TEXT", CatalogData.radioCatalogJson);
                    owner.showContent(radioCatalogJson);
                }
            } else if (PlayContentActivity53.period == 2) {
                if (!prefs.getString("DATE_OF_TODAY_SHUI", "").equals(today)) {
                    owner.noRadioLayout.setVisibility(View.VISIBLE);
                    owner.radioListScroll.setVisibility(View.GONE);
                } else {
                    String sleepCatalogJson = prefs.getString("PLAY_CONTENT_RADIO_SLEEP_TEXT", CatalogData.radioSleepCatalogJson);
                    owner.showContent(sleepCatalogJson);
                }
            }
                // Runs for every period, so the loading dialog shown during the fetch is always
                // closed by this message.
                owner.loadingDialog.dismiss();
                break;
            default:
                break;
        }
    }
}
