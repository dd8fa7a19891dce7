package com.zenvator.fmclock.update;

import android.os.Environment;

import com.zenvator.fmclock.util.AppConfig;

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
        try {
            HttpResponse response = client.execute(httpget);
            HttpEntity entity = response.getEntity();
            long totalLength = entity.getContentLength();
            InputStream input = entity.getContent();
            FileOutputStream fos = null;
            long currentLength = 0;
            try {
            if (input != null) {
                if (AppConfig.isSdCardMounted) {
                    this.owner.apkFile = new File(Environment.getExternalStorageDirectory(), "fmclock.apk");
                }
                if (this.owner.apkFile != null) {
                    fos = new FileOutputStream(this.owner.apkFile);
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
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } finally {
                    if (input != null) {
                        input.close();
                    }
                }
            }
            // Install only when the whole file has arrived
            if (totalLength > 0 && currentLength == totalLength) {
                this.owner.onDownloadFinished();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }
}
