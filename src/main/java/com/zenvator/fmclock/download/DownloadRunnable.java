/*
 * Holds the arguments of one background download so a pool thread can run it later. Every field is
 * set once in the constructor, and run passes them unchanged to SimpleDownloader.doDownload, so
 * all the download work happens on whichever thread calls run.
 */
package com.zenvator.fmclock.download;

import android.content.Context;

import java.net.URL;

/**
 * Carries one background download's arguments to a pool thread; run hands them to
 * SimpleDownloader.doDownload in the order download() passes them.
 */
class DownloadRunnable implements Runnable
{
    /**
     * The downloader whose doDownload does the work; it is package-visible so code in this package
     * can see which downloader owns a queued task.
     */
    final SimpleDownloader downloader;
    private final Context context;
    private final URL url;
    private final String mimeType;
    private final boolean isCache;
    private final boolean wifiOnly;
    private final boolean resume;
    private final SimpleDownloader.Listener listener;
    private final Integer priority;

    DownloadRunnable(SimpleDownloader downloader, Context context, URL url, String mimeType, boolean isCache,
            boolean wifiOnly, boolean resume, SimpleDownloader.Listener listener, Integer priority)
    {
        this.downloader = downloader;
        this.context = context;
        this.url = url;
        this.mimeType = mimeType;
        this.isCache = isCache;
        this.wifiOnly = wifiOnly;
        this.resume = resume;
        this.listener = listener;
        this.priority = priority;
    }

    @Override
    public void run() {
        downloader.doDownload(context, url, mimeType, isCache, wifiOnly, resume, listener, priority);
    }
}
