/*
 * Creates threads for a downloader that keep the creating thread's priority, naming each with a
 * fixed prefix plus the next value of the downloader's counter, which the other thread factories
 * also draw from.
 */
package com.zenvator.fmclock.download;

import java.util.concurrent.ThreadFactory;

class DefaultThreadFactory
        implements ThreadFactory {
    final SimpleDownloader downloader;

    DefaultThreadFactory(SimpleDownloader downloader)
    {
        this.downloader = downloader;
    }

    @Override
    public Thread newThread(Runnable task)
    {
        Thread thread = new Thread(task);
        thread.setName("SimpleDownloaderThread" + this.downloader.counter.getAndIncrement());
        return thread;
    }
}
