package com.zenvator.fmclock.download;

import java.util.concurrent.ThreadFactory;

class HighPriorityThreadFactory implements ThreadFactory
{
    final SimpleDownloader downloader;

    HighPriorityThreadFactory(SimpleDownloader paramSimpleDownloader)
    {
        this.downloader = paramSimpleDownloader;
    }

    @Override
    public Thread newThread(Runnable paramRunnable)
    {
        Thread localThread = new Thread(paramRunnable);
        localThread.setName("SimpleDownloaderThread" + this.downloader.counter.getAndIncrement());
        // Priority 2 lies between MIN_PRIORITY (1) and NORM_PRIORITY (5). The downloader's shared
        // counter numbers the thread names.
        localThread.setPriority(2);
        return localThread;
    }
}
