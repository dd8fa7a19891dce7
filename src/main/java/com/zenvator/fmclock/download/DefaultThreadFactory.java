package com.zenvator.fmclock.download;

import java.util.concurrent.ThreadFactory;

class DefaultThreadFactory
        implements ThreadFactory {
    final SimpleDownloader downloader;

    DefaultThreadFactory(SimpleDownloader paramSimpleDownloader)
    {
        this.downloader = paramSimpleDownloader;
    }

    @Override
    public Thread newThread(Runnable paramRunnable)
    {
        // No priority is set, so the thread inherits the priority and daemon status of the thread
        // calling newThread.
        Thread localThread = new Thread(paramRunnable);
        localThread.setName("SimpleDownloaderThread" + this.downloader.counter.getAndIncrement());
        return localThread;
    }
}
