/*
 * Listens to SimpleDownloader for a weather file. When the download finishes, it loads the file
 * with Weather.loadFromFile and broadcasts the result within the app package as WEATHER_CHANGED
 * under the WEATHER extra.
 */
package com.zenvator.fmclock.service;

import android.content.Intent;

import com.zenvator.fmclock.download.SimpleDownloader;
import com.zenvator.fmclock.region.Weather;

import java.io.File;

class WeatherDownloadListener implements SimpleDownloader.Listener {
	final WeatherService service;
	WeatherDownloadListener(WeatherService service){
		this.service = service;
	}
	@Override
	public void onFinish(String url, File dest) {
		Weather weather = Weather.loadFromFile(dest);
		// A file that yields no Weather sends no broadcast. The start, length, data and failure
		// callbacks below do nothing.
		if(weather!=null){
			Intent intent = new Intent("com.zenvator.fmclock.action.WEATHER_CHANGED");
			intent.putExtra("WEATHER", weather);
			intent.setPackage("com.zenvator.fmclock");
			service.sendBroadcast(intent);
		}
	}

	@Override
	public void onStart(String url) {}

	@Override
	public void onLengthKnown(String url, long length) {}

	@Override
	public boolean onData(String url, long current, long total, byte[] data,
			int offset) {
		return false;
	}

	@Override
	public void onFail(String url) {}
}
