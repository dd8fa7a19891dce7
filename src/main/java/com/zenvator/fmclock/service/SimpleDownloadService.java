/*
 * Runs downloads in the background while holding a partial wake lock and a full Wi-Fi lock from
 * onCreate to onDestroy. Start intents carry an action. START forwards the id, URL and all extras
 * to the handler as message 1, STOP drops one id from the shared activeDownloads table, and
 * STOP_ALL drops them all; the service stops once the table is empty. DownloadCallback turns each
 * downloader event into a handler message, codes 2 to 6, tagged with the download id and the
 * caller's flags. Its onData answer turns true once its id leaves the table or the service is
 * destroyed.
 */
package com.zenvator.fmclock.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.zenvator.fmclock.download.SimpleDownloader;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class SimpleDownloadService extends Service {

	/**
	 * Static, so the table outlives a service instance; keyed by the EXTRA_ID value, and callbacks
	 * check membership before reporting data.
	 */
	static Hashtable<String, DownloadProgress> activeDownloads = new Hashtable<String, DownloadProgress>();

	private WifiManager.WifiLock wifiLock;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Set in onDestroy; from then on callbacks post nothing.
	 */
	private boolean destroyed;
	Handler handler = new DownloadMessageHandler(this);

	/**
	 * progressMap holds one Integer per String key, averaged by computeProgress.
	 */
	static class DownloadProgress {
		Hashtable<String, Integer> progressMap = new Hashtable<String, Integer>();
		int total;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"SimpleDownloadService Wake Lock");
		if (!wakeLock.isHeld())
			wakeLock.acquire();

		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,
				"SimpleDownloadService WIFI Lock");
		if (!wifiLock.isHeld())
			wifiLock.acquire();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();

		if (TextUtils.equals(action, "com.zenvator.fmclock.action.SIMPLE_DOWNLOAD_START")) {
			String primaryURL = intent.getStringExtra("EXTRA_ID");
			Message start_msg = buildMessage(
					1, primaryURL, null,
					intent.getStringExtra("EXTRA_URL"));

			// putAll copies every extra of the intent, so the handler sees the caller's flags as
			// well; EXTRA_ID is rewritten with the same value.
			start_msg.getData().putAll(intent.getExtras());

			handler.sendMessage(start_msg);

		} else if (TextUtils.equals(action, "com.zenvator.fmclock.action.SIMPLE_DOWNLOAD_STOP")) {
			String primary = intent.getStringExtra("EXTRA_ID");
			activeDownloads.remove(primary);
			if (activeDownloads.isEmpty())
				stopSelf();

		} else if (TextUtils.equals(action,
				"com.zenvator.fmclock.action.SIMPLE_DOWNLOAD_STOP_ALL")) {
			activeDownloads.clear();
			stopSelf();
		}
		// If the process is killed, the system restarts the service and delivers the intents it
		// was handling again.
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		destroyed = true;
		if (wakeLock.isHeld())
			wakeLock.release();
		if (wifiLock.isHeld())
			wifiLock.release();
	}

	/**
	 * Sums each value divided by the entry count with integer division, so the result is a
	 * truncated average: values 50 and 75 give 25 + 37 = 62. An empty map skips the loop and
	 * returns 0, so there is no division by zero.
	 */
	final int computeProgress(DownloadProgress downloadProgress) {
		Iterator<Map.Entry<String, Integer>> iEntry = downloadProgress.progressMap
				.entrySet().iterator();
		int progress = 0;
		while (iEntry.hasNext()) {
			Map.Entry<String, Integer> entry = iEntry.next();
			progress += entry.getValue() / downloadProgress.progressMap.size();
		}
		return progress;
	}

	final Message buildMessage(int what, String primaryURL, File file,
			String url) {
		// Taken from the handler's message pool, so the message already targets this handler; obj
		// carries the finished file and is null for other codes.
		final Message msg = handler.obtainMessage(what);
		msg.obj = file;
		Bundle b = msg.getData();
		b.putString("EXTRA_ID", primaryURL);
		b.putString("url", url);
		return msg;
	}

	class DownloadCallback implements SimpleDownloader.Listener {

		private String primaryURL;
		private boolean showToasts;
		private boolean showNotif;
		private boolean stoppable;
		private boolean wifiOnly;
		private SimpleDownloader.DownloadType dt;

		/**
		 * Flags are stored only to be echoed: showToasts goes out under EXTRA_IS_DOWNLOAD_LIST,
		 * showNotif under EXTRA_IS_CACHE, stoppable under EXTRA_CONTINUE_DOWNLOAD and wifiOnly
		 * under EXTRA_WIFIONLY.
		 */
		public DownloadCallback(String s, boolean showToasts,
				boolean showNotif, boolean stoppable, boolean wifiOnly,
				SimpleDownloader.DownloadType dt) {
			primaryURL = s;
			this.showToasts = showToasts;
			this.showNotif = showNotif;
			this.stoppable = stoppable;
			this.wifiOnly = wifiOnly;
			this.dt = dt;
		}

		@Override
		public void onStart(String url) {
			if (!destroyed) {
				Message msg = buildMessage(
						2, primaryURL,
						null, url);

				Bundle b = msg.getData();
				b.putBoolean("EXTRA_IS_DOWNLOAD_LIST", showToasts);
				b.putBoolean("EXTRA_IS_CACHE", showNotif);
				b.putBoolean("EXTRA_CONTINUE_DOWNLOAD", stoppable);
				b.putBoolean("EXTRA_WIFIONLY", wifiOnly);
				b.putString("EXTRA_DOWNLOAD_TYPE", dt.toString());

				handler.sendMessage(msg);
			}
		}

		@Override
		public void onLengthKnown(String url, long length) {
			if (!destroyed) {
				Message msg = buildMessage(
						3,
						primaryURL, null, url);

				Bundle b = msg.getData();
				b.putBoolean("EXTRA_IS_DOWNLOAD_LIST", showToasts);
				b.putBoolean("EXTRA_IS_CACHE", showNotif);
				b.putBoolean("EXTRA_CONTINUE_DOWNLOAD", stoppable);
				b.putBoolean("EXTRA_WIFIONLY", wifiOnly);
				b.putString("EXTRA_DOWNLOAD_TYPE", dt.toString());

				handler.sendMessage(msg);
			}
		}

		@Override
		public boolean onData(String url, long downloadBytes, long total,
				byte[] data, int count) {
			// Progress is reported only while the id is still active; a STOP action removes it.
			if (!destroyed && activeDownloads.containsKey(primaryURL)) {
				Message msg = buildMessage(
						4, primaryURL,
						null, url);
				Bundle b = msg.getData();
				b.putLong("current", downloadBytes);
				b.putLong("total", total);
				b.putBoolean("EXTRA_IS_DOWNLOAD_LIST", showToasts);
				b.putBoolean("EXTRA_IS_CACHE", showNotif);
				b.putBoolean("EXTRA_CONTINUE_DOWNLOAD", stoppable);
				b.putBoolean("EXTRA_WIFIONLY", wifiOnly);
				b.putString("EXTRA_DOWNLOAD_TYPE", dt.toString());

				handler.sendMessage(msg);
			}

			// True once the service is destroyed or the id has left activeDownloads through STOP
			// or STOP_ALL.
			return destroyed || !activeDownloads.containsKey(primaryURL);
		}

		@Override
		public void onFinish(String url, File file) {
			if (!destroyed) {
				// Code 5 is the only message whose obj carries the downloaded file.
				Message msg = buildMessage(
						5, primaryURL,
						file, url);
				Bundle b = msg.getData();
				b.putBoolean("EXTRA_IS_DOWNLOAD_LIST", showToasts);
				b.putBoolean("EXTRA_IS_CACHE", showNotif);
				b.putBoolean("EXTRA_CONTINUE_DOWNLOAD", stoppable);
				b.putBoolean("EXTRA_WIFIONLY", wifiOnly);
				b.putString("EXTRA_DOWNLOAD_TYPE", dt.toString());

				handler.sendMessage(msg);
			}
		}

		@Override
		public void onFail(String url) {
			if (!destroyed) {
				Message msg = buildMessage(
						6, primaryURL,
						null, url);
				Bundle b = msg.getData();
				b.putBoolean("EXTRA_IS_DOWNLOAD_LIST", showToasts);
				b.putBoolean("EXTRA_IS_CACHE", showNotif);
				b.putBoolean("EXTRA_CONTINUE_DOWNLOAD", stoppable);
				b.putBoolean("EXTRA_WIFIONLY", wifiOnly);
				b.putString("EXTRA_DOWNLOAD_TYPE", dt.toString());

				handler.sendMessage(msg);
			}
		}
	}
}
