/*
 * Downloads a batch of voice messages, passed as a parcelable list, into the local voice cache one
 * at a time. A start with an intent and a network launches MessageQueueThread. That thread hands
 * the head of the list to a VoiceDownloadTask whenever the ready flag allows. The task's
 * onPostExecute removes that head and sets ready again, so the thread launches the next. When the
 * list is empty the thread clears the flags and stops the service.
 */
package com.zenvator.fmclock.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.db.vocicemessage.VoiceMessage;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.NetworkType;
import com.zenvator.fmclock.util.cache.VoiceMessageCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class VoiceMessageService extends Service {

	/**
	 * True while a queue thread is working; static, so other classes can read it without a service
	 * reference.
	 */
	public static boolean isProcessing = false;
	public static String messagesExtraKey = "voiceMessageObjects";

	private volatile boolean ready = true;
	private boolean running = false;
	private List<VoiceMessage> pendingMessages;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// running drops further starts until the current batch ends; their lists are ignored.
		if (!running
				&& intent != null
				&& NetworkType.getNetworkType(this) != NetworkType.NETWORK_NONE) {
			running = true;
			pendingMessages = intent.getParcelableArrayListExtra(messagesExtraKey);
			new MessageQueueThread().start();
		}
		return Service.START_STICKY;
	}

	private class MessageQueueThread extends Thread {

		@Override
		public void run() {
			isProcessing = true;
			while (pendingMessages.size() > 0) {
				// The loop spins until the current task sets ready again on the main thread
				// (volatile, so this thread sees it); only one AsyncTask is in flight at a time.
				if (ready) {
					ready = false;

					try {
						if (pendingMessages.size() > 0) {
							new VoiceDownloadTask().execute(pendingMessages.get(0));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			isProcessing = false;
			running = false;

			stopSelf();
		}
	}

	private class VoiceDownloadTask extends AsyncTask<VoiceMessage, Void, Void> {

		@Override
		protected Void doInBackground(VoiceMessage... messages) {
			VoiceMessage message = messages[0];
			InputStream input = null;
			OutputStream output = null;
			try {
				VoiceMessageCache vmc = VoiceMessageCache
						.getInstance(VoiceMessageService.this);
				String voicePath = vmc
						.getVoicePath(VoiceMessageService.this, message.path.trim());
				// An empty path means the message is not cached yet; a cached one is skipped
				// without contacting the server.
				if (voicePath.equals("")) {
					URL url = new URL(message.path.trim());
					URLConnection connection = url.openConnection();
					input = new BufferedInputStream(
							connection.getInputStream());
					// The copy is written under the cache name plus .fmc and renamed only after
					// the whole stream is written, so the final name never refers to a
					// half-written file.
					File localFile = new File(vmc.getDir(),
							vmc.getFileName(message.path.trim()) + ".fmc");
					output = new FileOutputStream(localFile);

					byte data[] = new byte[1024];
					int count;

					while ((count = input.read(data, 0, data.length)) > -1) {
						output.write(data, 0, count);
					}

					output.flush();
					output.close();
					input.close();

					localFile.renameTo(new File(vmc.getDir(), vmc
							.getFileName(message.path.trim())));

					// After a download, a DelRecord request with the message's resourceId as rid
					// is posted to the API URL.
					String params = "{\"interfaceName\":\"DelRecord\",\"parameter\":{\"rid\":\""
							+ message.resourceId + "\"}}";
					HttpUtil.httpPostForm(ServerUrls.apiUrl,
							params);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				CommonUtils.closeQuietly(output);
				CommonUtils.closeQuietly(input);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			finishDownload(result);
		}

		/**
		 * Runs on the main thread whether the download worked or not, so a failed message is
		 * dropped, not retried.
		 */
		protected void finishDownload(Void result) {
			pendingMessages.remove(0);
			ready = true;
		}
	}
}
