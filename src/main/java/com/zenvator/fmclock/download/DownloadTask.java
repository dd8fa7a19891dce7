/*
 * Packages one download request as a Runnable so it can run on a worker thread; run passes every
 * captured value unchanged to SimpleDownloader.doDownload on whichever thread executes it.
 */
package com.zenvator.fmclock.download;

import android.content.Context;

import java.net.URL;

class DownloadTask
        implements Runnable
{
    final SimpleDownloader downloader;
    private final Context context;
    private final URL url;
    private final String name;
    private final boolean resume;
    private final boolean force;
    private final boolean silent;
    private final SimpleDownloader.Listener callback;
    private final Integer tag;

    /**
     * The three booleans are stored as resume, force and silent in that order, and the same order
     * is passed on to doDownload, so callers must supply them in this sequence, with tag last.
     */
    DownloadTask(SimpleDownloader paramSimpleDownloader, Context paramContext, URL paramURL, String paramString, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, SimpleDownloader.Listener paramCallback, Integer paramInteger)
    {
        this.downloader = paramSimpleDownloader;
        this.context = paramContext;
        this.url = paramURL;
        this.name = paramString;
        this.resume = paramBoolean1;
        this.force = paramBoolean2;
        this.silent = paramBoolean3;
        this.callback = paramCallback;
        this.tag = paramInteger;
    }

    @Override
    public void run() {
        SimpleDownloader.doDownload(this.downloader, this.context, this.url, this.name, this.resume, this.force, this.silent, this.callback, this.tag);
    }
}
