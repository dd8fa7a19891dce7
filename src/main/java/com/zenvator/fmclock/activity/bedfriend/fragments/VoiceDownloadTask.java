/*
 * Fetches one voice message file into the VoiceMessageCache directory unless it is already cached.
 * Bytes go to a ".fmc" file, which is renamed to the cache name once fully written, so a partial
 * download is never left under that name. Only after a download that threw no exception does it
 * post a DelRecord request for the record id. Any exception returns early, skipping that request
 * and leaving the temporary file.
 */
package com.zenvator.fmclock.activity.bedfriend.fragments;

import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.HttpUtil;
import com.zenvator.fmclock.util.cache.VoiceMessageCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class VoiceDownloadTask implements Runnable {
	private final String url;
	private final String recordId;
	final BedFriendReceivedVoiceMessageFragment fragment;

	VoiceDownloadTask(BedFriendReceivedVoiceMessageFragment fragment,
			String url, String recordId) {
		this.fragment = fragment;
		this.url = url;
		this.recordId = recordId;
	}

	@Override
	public void run() {
		VoiceMessageCache cache = VoiceMessageCache
				.getInstance(fragment.getActivity());
		String vmPath = cache.getVoicePath(fragment.getActivity(), url);

		// An empty path means the file is not cached; a cached file skips both the download and
		// DelRecord.
		if (vmPath.equals("")) {
			BufferedInputStream inStream = null;
			OutputStream outStream = null;
			try {

				URL u = new URL(url);
				URLConnection ucon = u.openConnection();
				InputStream is = ucon.getInputStream();
				inStream = new BufferedInputStream(is);

				// download into a temporary ".fmc" file, renamed once complete
				File file = new File(cache.getDir(), cache.getFileName(url)
						+ ".fmc");
				outStream = new FileOutputStream(file);
				byte[] buff = new byte[1024];
				int len;
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				while ((len = inStream.read(buff, 0, buff.length)) > -1) {
					outStream.write(buff, 0, len);
				}
				outStream.flush();
				outStream.close();
				inStream.close();
				file.renameTo(new File(cache.getDir(), cache.getFileName(url)));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			} finally {
				// The streams were already closed on success; this second close covers the
				// exception path.
				CommonUtils.closeQuietly(outStream);
				CommonUtils.closeQuietly(inStream);
			}
			// Sent once the file above has been downloaded.
			StringBuilder params = new StringBuilder();
			params.append("{\"interfaceName\":\"DelRecord\",\"parameter\":{\"rid\":\"");
			params.append(recordId);
			params.append("\"}}");
			// Also sent when renameTo returns false, since its result is not checked.
			HttpUtil.httpPostForm(ServerUrls.apiUrl, params.toString());
		}
	}
}
