/*
 * Fetches weather for the id in the WEATHER_ID extra, handling one intent at a time on the
 * IntentService worker thread. When StorageUtil reports status 0, the URL goes to SimpleDownloader
 * with WeatherDownloadListener. Otherwise a separate thread posts an empty form to it and
 * broadcasts the parsed result to this app.
 */
package com.zenvator.fmclock.service;

import android.app.IntentService;
import android.content.Intent;

import com.zenvator.fmclock.download.SimpleDownloader;
import com.zenvator.fmclock.region.Weather;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.StorageUtil;

public class WeatherService extends IntentService {

	public WeatherService() {
		super("weather service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = Weather
				.buildUrl(intent.getStringExtra("WEATHER_ID"));

		if (StorageUtil.getStorageStatus(this) == 0) {
			WeatherDownloadListener l = new WeatherDownloadListener(this);
			SimpleDownloader.getInstance().download(this, url, null, true, l,
					false, false, SimpleDownloader.DownloadType.DEFAULT);
		} else {
			new WeatherFetchThread(url).start();
		}
	}

	private class WeatherFetchThread extends Thread {

		private String url;

		public WeatherFetchThread(String url) {
			this.url = url;
		}

		public void run() {
			String result = HttpUtil.httpPostForm(url, "");
			// A null response sends no broadcast.
			if (result != null) {
				Intent i = new Intent("com.zenvator.fmclock.action.WEATHER_CHANGED");
				i.putExtra("WEATHER", Weather.parseWeather(result));
				i.setPackage("com.zenvator.fmclock");
				sendBroadcast(i);
			}
		}
	}
}
