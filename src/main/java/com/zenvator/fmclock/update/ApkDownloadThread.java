/*
 * Downloads the update APK on a background thread with a plain HTTP GET. The bytes stream into
 * fmclock.apk at the root of external storage, and that file is stored on the owning UpdateTask.
 * Only a download that matches the response's declared length calls owner.onDownloadFinished,
 * which later installs from the same file.
 */
package com.zenvator.fmclock.update;

import android.os.Environment;

import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class ApkDownloadThread extends Thread {
    final UpdateTask owner;
    private final String url;

    ApkDownloadThread(UpdateTask owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        HttpClient client = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(this.url);
        InputStream input = null;
        FileOutputStream fos = null;
        try {
            HttpResponse response = client.execute(httpget);
            HttpEntity entity = response.getEntity();
            long totalLength = entity.getContentLength();
            input = entity.getContent();
            long currentLength = 0;
            if (input != null) {
                // With no mounted card, apkFile keeps its current value. If that value is null,
                // nothing is written, currentLength stays 0 and installation is never triggered.
                if (AppConfig.isSdCardMounted) {
                    this.owner.apkFile = new File(Environment.getExternalStorageDirectory(), "fmclock.apk");
                }
                if (this.owner.apkFile != null) {
                    fos = new FileOutputStream(this.owner.apkFile);
                    // Copies in 1024-byte chunks until read returns -1, counting bytes for the
                    // completeness check.
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int len = input.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        fos.write(buffer, 0, len);
                        currentLength += len;
                    }
                    fos.flush();
                }
            }
            // fos is closed before the length check, so the file is fully on disk before
            // installation is queued. The finally block closes both streams again quietly on every
            // path.
            if (fos != null) {
                fos.close();
            }
            // Install only when the whole file has arrived
            if (totalLength > 0 && currentLength == totalLength) {
                // A response with no declared length reports -1 and fails totalLength > 0, so it
                // never installs. If 2048000 bytes are declared, exactly 2048000 must be read.
                this.owner.onDownloadFinished();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            CommonUtils.closeQuietly(fos);
            CommonUtils.closeQuietly(input);
        }
    }
}
