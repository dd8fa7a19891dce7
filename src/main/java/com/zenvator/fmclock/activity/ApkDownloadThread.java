/*
 * Downloads an APK over HTTP on its own thread and saves it as fmclock.apk in the root of external
 * storage, then calls onDownloadFinished on the owning UpdateActivity. The body is copied in
 * chunks until the stream reports its end. A protocol or I/O exception is only printed, so the
 * activity gets no finish call in that case. Both streams are passed to closeQuietly in the
 * finally block, whichever way the try ends.
 */
package com.zenvator.fmclock.activity;

import android.os.Environment;

import com.zenvator.fmclock.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class ApkDownloadThread extends Thread {

	final UpdateActivity activity;
	private final String url;

	/**
	 * Holds the activity to notify and the full address to fetch; nothing is downloaded until
	 * start() runs this thread.
	 */
	ApkDownloadThread(UpdateActivity update_activity, String s) {
		activity = update_activity;
		url = s;
	}

	public void run() {
		int i = 0;
		HttpClient client = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		HttpEntity httpentity;
		InputStream inputstream = null;
		long contentLength;
		FileOutputStream fileoutputstream = null;
		try {
			httpentity = client.execute(httpget).getEntity();
			contentLength = httpentity.getContentLength();
			inputstream = httpentity.getContent();
			fileoutputstream = null;
			if (inputstream != null) {
				// FileOutputStream opens without append, so an earlier fmclock.apk is overwritten
				// rather than extended.
				File file = new File(
						Environment.getExternalStorageDirectory(),"fmclock.apk");
				fileoutputstream = new FileOutputStream(file);
				byte buffer[] = new byte[1024];
				do {
					// read returns -1 only at end of stream, and each chunk holds at most 1024
					// bytes; a 2500-byte body arrives as 1024, 1024 and 452.
					int read = inputstream.read(buffer);
					if (read == -1)
						break;
					fileoutputstream.write(buffer, 0, read);
					i += read;
				} while (true);
			}

			fileoutputstream.flush();
			if (fileoutputstream != null)
				fileoutputstream.close();
			// This callback runs on the download thread, not on the UI thread.
			activity.onDownloadFinished();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			CommonUtils.closeQuietly(fileoutputstream);
			CommonUtils.closeQuietly(inputstream);
		}
	}
}
