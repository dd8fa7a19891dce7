/*
 * Creates threads named from the downloader's shared counter, the same scheme the other factories
 * use, and runs each at Thread.MIN_PRIORITY, the lowest Java thread priority (1).
 */
package com.zenvator.fmclock.download;

import java.util.concurrent.ThreadFactory;

class LowPriorityThreadFactory
        implements ThreadFactory
{
    final SimpleDownloader downloader;

    LowPriorityThreadFactory(SimpleDownloader downloader)
    {
        this.downloader = downloader;
    }

    @Override
    public Thread newThread(Runnable task) {
        Thread thread = new Thread(task);
        thread.setName("SimpleDownloaderThread" + this.downloader.counter.getAndIncrement());
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }
}
