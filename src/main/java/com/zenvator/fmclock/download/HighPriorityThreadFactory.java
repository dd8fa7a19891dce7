/*
 * Creates threads for the downloader, named from its shared counter like the other factories, and
 * sets each to priority 2, one above Thread.MIN_PRIORITY and below NORM_PRIORITY of 5.
 */
package com.zenvator.fmclock.download;

import java.util.concurrent.ThreadFactory;

class HighPriorityThreadFactory implements ThreadFactory
{
    final SimpleDownloader downloader;

    HighPriorityThreadFactory(SimpleDownloader downloader)
    {
        this.downloader = downloader;
    }

    @Override
    public Thread newThread(Runnable task)
    {
        Thread thread = new Thread(task);
        thread.setName("SimpleDownloaderThread" + this.downloader.counter.getAndIncrement());
        thread.setPriority(2);
        return thread;
    }
}
