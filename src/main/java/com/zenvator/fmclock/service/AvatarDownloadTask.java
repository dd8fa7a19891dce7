/*
 * Downloads one avatar image into the app-private bf_user_logo_avatar directory on the thread that
 * runs it. It uses the owning UserInfoSyncTask only to reach its service as a Context.
 */
package com.zenvator.fmclock.service;

import android.content.Context;

import com.zenvator.fmclock.util.CommonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class AvatarDownloadTask implements Runnable {
	final UserInfoSyncTask parent;
	private final String url;
	AvatarDownloadTask(UserInfoSyncTask parent, String url){
		this.parent = parent;
		this.url = url;
	}
	@Override
	public void run() {
        InputStream input = null;
        OutputStream output = null;
        File destinationFile = null;
        boolean complete = false;
        try {
            URL target = new URL(url.trim());
            URLConnection conn = target.openConnection();
            input = new BufferedInputStream(conn.getInputStream());
            File dir = parent.service.getDir("bf_user_logo_avatar", Context.MODE_PRIVATE);
            // Writes to the last URL path segment plus .fmc and renames to the bare segment once
            // complete, so a half-written file never carries the final name. For .../img/u1.png
            // the temporary file is u1.png.fmc and the result is u1.png.
            destinationFile = new File(dir, url.substring(url.lastIndexOf("/")+1)+".fmc");
            output = new FileOutputStream(destinationFile);

            byte[] data = new byte[1024];
            
            int count;
            while ((count = input.read(data, 0, data.length)) > -1) {
                output.write(data, 0, count);
            }

            output.flush();

            output.close();
            input.close();
            complete = true;
            destinationFile.renameTo(new File(parent.service.getDir("bf_user_logo_avatar", Context.MODE_PRIVATE), url.substring(url.lastIndexOf("/")+1)));
        } catch (Exception e) {
        } finally {
            // Streams are closed again here because an exception may skip the earlier closes. Any
            // failure, including the swallowed network errors, deletes the temporary file.
            CommonUtils.closeQuietly(output);
            CommonUtils.closeQuietly(input);
            if (!complete && destinationFile != null) {
                destinationFile.delete();
            }
        }
	}
}
