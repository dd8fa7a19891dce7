package com.zenvator.fmclock.download;

import java.util.concurrent.ThreadFactory;

class LowPriorityThreadFactory
        implements ThreadFactory
{
    final SimpleDownloader downloader;

    LowPriorityThreadFactory(SimpleDownloader paramSimpleDownloader)
    {
        this.downloader = paramSimpleDownloader;
    }

    @Override
    public Thread newThread(Runnable paramRunnable) {
        Thread localThread = new Thread(paramRunnable);
        // The counter is shared with the other factories of the same downloader, so each thread
        // takes the next number whichever factory creates it.
        localThread.setName("SimpleDownloaderThread" + this.downloader.counter.getAndIncrement());
        localThread.setPriority(Thread.MIN_PRIORITY);
        return localThread;
    }
}
