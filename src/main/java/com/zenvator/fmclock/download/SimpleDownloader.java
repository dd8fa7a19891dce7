/*
 * Downloads URLs into files on device storage, with at most one running transfer per URL. A
 * singleton keeps a table from URL to per-task state. download() either runs doDownload on the
 * caller's thread or hands it to one of three executors chosen by DownloadType. doDownload
 * registers the task and streams the response into a temp file in full-buffer chunks, reporting
 * progress to the task's listeners. On success it copies the temp file to the final path and saves
 * the download record. It always reports finish or failure to every listener and then removes the
 * task. A transfer stops early when all listeners ask for it, or when a wifi-only task loses wifi.
 */
package com.zenvator.fmclock.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenvator.fmclock.receiver.DownExceptionReciver;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.StorageUtil;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class SimpleDownloader {
    /**
     * Per-URL state shared between the downloading thread and later callers for the same URL;
     * every read and write happens while holding the downloader's monitor. Because listeners is a
     * HashSet, adding the same listener twice registers it once.
     */
    private static class DownloadTask {
        boolean wifiOnly;
        final Set<Listener> listeners;
        long downloaded;
        long total;
        boolean lengthKnown;

        DownloadTask() {
            this.listeners = new HashSet<Listener>();
        }
    }

    /**
     * Callbacks are made while the downloader's lock is held, mostly on the downloading thread, so
     * a slow callback blocks other callers. onData's buffer is reused for the next chunk, so its
     * contents are valid only during the call.
     */
    public static interface Listener {
        public void onStart(String url);

        public void onLengthKnown(String url, long length);

        /**
         * @return true to stop the file download, false to go on
         */
        public boolean onData(String url, long current, long total, byte[] buf, int len);

        public void onFinish(String url, File file);

        /* fail to load the url */
        public void onFail(String url);
    }

    /**
     * Only matters for asynchronous downloads. CACHE uses a fixed pool of three low-priority
     * threads, PLAY an unbounded cached pool, and anything else the fixed pool of three default
     * threads.
     */
    public static enum DownloadType {
        /** use for normal downloading */
        DEFAULT,
        /** use for verry low priority downloading */
        CACHE,
        /** use for the recently playing task */
        PLAY;
    }

    final AtomicInteger counter;
    /**
     * An entry exists from the moment doDownload registers a URL until its finally block removes
     * it. Check-then-put sequences on it are done inside synchronized(this).
     */
    private final Hashtable<URL, DownloadTask> tasks;
    private ExecutorService defaultExecutor;
    private ExecutorService cacheExecutor;
    private ExecutorService playExecutor;

    private static volatile SimpleDownloader instance;
    private static Object lock = new Object();
    /**
     * Both timeouts are in milliseconds as URLConnection expects, so connecting and each read may
     * wait up to 7 seconds.
     */
    private static final int SO_TIME_OUT = 7000;
    private static final int CONN_TIME_OUT = 7000;
    /**
     * 20480 bytes; onData fires each time this buffer fills, plus once for the final partial
     * chunk.
     */
    protected static final int BUFFER_SIZE = 20 * 1024;

    private SimpleDownloader() {
        this.counter = new AtomicInteger(0);
        this.tasks = new Hashtable<URL, DownloadTask>();
        defaultExecutor = Executors.newFixedThreadPool(3, new HighPriorityThreadFactory(this));
        cacheExecutor = Executors.newFixedThreadPool(3, new LowPriorityThreadFactory(this));
        playExecutor = Executors.newCachedThreadPool(new DefaultThreadFactory(this));
    }

    /**
     * Double-checked locking is sound here because instance is volatile, so a thread never sees a
     * partly built downloader.
     */
    public static SimpleDownloader getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SimpleDownloader();
                }
            }
        }

        return instance;
    }

    /**
     * Returns a file only when a record exists for the URL, has a path, and that file is on disk.
     * The record's hasDownload flag is not consulted.
     */
    public static File getDownloadedFile(Context ctx, String url) {
        DownloadItem item = DownloadDao.queryByUrl(ctx, url);
        if (item == null || TextUtils.isEmpty(item.path)) {
            return null;
        }

        File file = new File(item.path);
        return file.exists() ? file : null;
    }

    /**
     * A failed or stopped download keeps its temp file, so this can find a partial file to resume
     * from.
     */
    public static File getTempFile(Context ctx, String url) {
        DownloadItem item = DownloadDao.queryByUrl(ctx, url);
        if (item == null || TextUtils.isEmpty(item.tempPath)) {
            return null;
        }

        File file = new File(item.tempPath);
        return file.exists() ? file : null;
    }

    /**
     * @param mimeType
     *            mimeType of the resource, null to ignore.
     * @param isCache
     *            stored as the cache flag of a newly created download item
     * @param l
     *            listener for the download, may be null
     * @param async
     *            true to download in a background thread.
     * @param wifiOnly
     *            true to ensure downloading only use wifi
     * @param downloadType
     *            selects the executor of a background download
     */
    public void download(final Context context, String url, String mimeType, boolean isCache, Listener l,
            boolean async, boolean wifiOnly, DownloadType downloadType) {
        // With resume false, doDownload opens the temp file without append, so any earlier partial
        // data is overwritten.
        this.download(context, url, mimeType, isCache, l, async, wifiOnly, downloadType, false);
    }

    /**
     * @param mimeType
     *            mimeType of the resource, null to ignore.
     * @param isCache
     *            stored as the cache flag of a newly created download item
     * @param l
     *            listener for the download, may be null
     * @param async
     *            true to download in a background thread.
     * @param wifiOnly
     *            true to ensure downloading only use wifi
     * @param downloadType
     *            selects the executor of a background download
     * @param resume
     *            true to do a resume donwload
     */
    public void download(final Context context, final String url, final String mimeType, final boolean isCache,
            final Listener l, final boolean async, final boolean wifiOnly, DownloadType downloadType,
            final boolean resume) {
        URL theUrl;
        synchronized (this) {
            try {
                theUrl = new URL(url);
            } catch (MalformedURLException e) {
                // A malformed URL ends the call silently; the listener receives no callback.
                e.printStackTrace();
                return;
            }
            // Joining an existing task merges the request instead of starting a second transfer.
            // For example, if a wifi-only task is running and this call passes wifiOnly false, the
            // flag becomes false and the loop stops checking wifi. A listener that joins after the
            // length is known gets onLengthKnown at once, on the caller's thread.
            if (this.tasks.containsKey(theUrl)) {
                DownloadTask t = this.tasks.get(theUrl);
                t.wifiOnly &= wifiOnly; // any request allowing mobile data lifts the wifi restriction
                if (l != null) {
                    t.listeners.add(l);
                    if (t.lengthKnown) {
                        l.onLengthKnown(url, t.total);
                    }
                }
                return;
            }
        }

        // Only the application context is passed on, so a queued task does not hold the caller's
        // context.
        final Context app = context.getApplicationContext();
        final URL theUrl2 = theUrl;

        if (async) {
            Integer il;
            ExecutorService instance;
            // downloadType must not be null on the async path, since switching on a null enum
            // throws NullPointerException.
            switch (downloadType) {
                case CACHE:
                    il = 0;
                    instance = cacheExecutor;
                    break;
                case PLAY:
                    il = 1;
                    instance = playExecutor;
                    break;
                default:
                    il = 2;
                    instance = defaultExecutor;
                    break;
            }
            // The integer passed here is 0 for CACHE, 1 for PLAY and 2 otherwise.
            instance.execute(new DownloadRunnable(this, app, theUrl2, mimeType, isCache, wifiOnly, resume, l, il));
        } else {
            // Runs on the caller's thread and blocks until the transfer ends, so all callbacks
            // arrive on that thread.
            doDownload(app, theUrl2, mimeType, isCache, wifiOnly, resume, l, 100);
        }
    }

    void doDownload(Context ctx, URL url, String mimeType, boolean isCache, boolean wifiOnly, boolean resume,
            Listener l, int priority) {

        DownloadTask task;
        long downloaded = 0;
        boolean finished = false;

        // Checked again because a queued runnable starts later. Two download() calls for one URL
        // can both pass the first check, and the second to reach here joins the first task instead
        // of opening another connection.
        synchronized (this) {
            if (this.tasks.containsKey(url) && this.tasks.get(url) != null) {
                DownloadTask t = this.tasks.get(url);
                t.wifiOnly &= wifiOnly; // any request allowing mobile data lifts the wifi restriction
                if (l != null) {
                    t.listeners.add(l);
                }
                return;
            } else {
                task = new DownloadTask();
                task.wifiOnly = wifiOnly;
                if (l != null) {
                    task.listeners.add(l);
                }
                this.tasks.put(url, task);
            }
        }

        BufferedInputStream in = null;
        FileOutputStream fos = null;

        File f = null;
        URLConnection conn = null;

        DownloadItem item = null;
        // set when the download is stopped on purpose
        boolean hasException = false;
        try {
            // An existing record keeps its stored paths. Otherwise prepareItem creates one, and
            // returns null when no storage is usable, which leads to the stop below.
            item = DownloadDao.queryByUrl(ctx, url.toString());
            if (item == null) {
                item = prepareItem(ctx, mimeType, url.toString(), isCache);
            }
            if (item != null) {
                f = new File(item.tempPath);
                // The temp file's directory must exist before FileOutputStream can create the
                // file.
                f.getParentFile().mkdirs();
                // The wifi check happens before connecting. A wifi-only task without wifi stops
                // before onStart, leaves the record untouched, and ends with onFail.
                if (!task.wifiOnly || CommonUtils.isWifiAvailable(ctx)) {
                    notifyStart(url);
                    conn = url.openConnection();
                } else {
                    hasException = true;
                    throw new IOException("self break");
                }
                boolean useResume = false;

                conn.setConnectTimeout(CONN_TIME_OUT);
                conn.setReadTimeout(SO_TIME_OUT);
                conn.setDoInput(true);

                if (conn instanceof HttpURLConnection) {
                    HttpURLConnection httpConn = (HttpURLConnection) conn;
                    httpConn.setRequestMethod("GET");
                }
                if (!TextUtils.isEmpty(mimeType)) {
                    conn.setRequestProperty("accept", mimeType);
                }
                // For example, a temp file holding 5000 bytes sends "bytes=5000-".
                if (resume) {
                    // continue from the end of the temp file
                    conn.setRequestProperty("Range", "bytes=" + f.length() + "-");
                }
                conn.connect();

                // getContentLength gives -1 when the size is unknown, and for a 206 response it is
                // the size of the remaining range. Listeners receive that value as is.
                item.etag = conn.getHeaderField("ETag");
                item.length = conn.getContentLength();
                notifyLength(url, item.length);

                if (conn instanceof HttpURLConnection) {
                    HttpURLConnection httpConn = (HttpURLConnection) conn;
                    int code = httpConn.getResponseCode();
                    // Appending happens only when the server answers 206. If it ignores the Range
                    // header and sends 200, the temp file is truncated and written again from the
                    // start. Non-HTTP connections never append.
                    if (resume && code == HttpURLConnection.HTTP_PARTIAL) {
                        useResume = true;
                    }
                }

                in = new BufferedInputStream(conn.getInputStream());
                fos = new FileOutputStream(f, useResume);
                byte[] buf = new byte[BUFFER_SIZE];
                // total is the fill level of buf. Reads keep filling it until it is full, so
                // writes and onData happen in whole 20480-byte chunks. A 50000-byte body is
                // written as 20480, 20480, and finally 9040 after the loop. downloaded counts only
                // bytes from this session and does not include data already in a resumed temp
                // file.
                int total = 0;
                while (true) {
                    int off = in.read(buf, total, buf.length - total);
                    if (off == -1)
                        break;
                    total += off;
                    if (total == buf.length) {
                        // buffer is full, write it out.
                        fos.write(buf, 0, total);
                        downloaded += total;
                        // After each full chunk, the transfer stops if a wifi-only task has lost
                        // wifi or if notifyData reports that every listener wants to stop.
                        if ((task.wifiOnly && !CommonUtils.isWifiAvailable(ctx))
                                || notifyData(url, downloaded, item.length, buf, total)) {
                            hasException = true;
                            throw new IOException("self break");
                        }
                        total = 0;
                    }
                }
                // Handles the last partial buffer. If the body ends exactly on a chunk boundary,
                // nothing remains and no extra onData is sent.
                if (total != 0) {
                    // download finished, flush the rest data;
                    fos.write(buf, 0, total);
                    if ((task.wifiOnly && !CommonUtils.isWifiAvailable(ctx))
                            || notifyData(url, downloaded + total, item.length, buf, total)) {
                        hasException = true;
                        throw new IOException("self break");
                    }
                }
                // The final file is complete only after this copy. finished is set afterwards, so
                // a failed copy counts as a failure.
                CommonUtils.copyFile(f, new File(item.path));
                finished = true;
            } else {
                // prepareItem has already broadcast a storage warning, so this only ends the
                // attempt.
                hasException = true;
                throw new IOException("self break");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Only real I/O errors get here. Intentional stops are marked "self break" and are
            // just printed. When storage status is 1, the receiver is asked to open the cleaning
            // screen. The record is deleted, and hasException is then set so the finally block
            // does not save the deleted record again.
            if (e != null && !TextUtils.equals(e.getMessage(), "self break")) {
                e.printStackTrace();
                if (StorageUtil.getStorageStatus(ctx) == 1) {
                    Intent exceptionIntent = new Intent(ctx, DownExceptionReciver.class);
                    exceptionIntent.putExtra("OPEN_CLEAN_ACTIVITY", true);
                    exceptionIntent.putExtra("AUTO_CLEAN", false);
                    ctx.sendBroadcast(exceptionIntent);
                }
                DownloadDao.delete(ctx, item, hasException);
                hasException = true;
            }
        } finally {
            // Streams are closed and the HTTP connection is dropped whatever the outcome.
            CommonUtils.closeQuietly(fos);
            CommonUtils.closeQuietly((Closeable) in);
            if (conn instanceof HttpURLConnection) {
                HttpURLConnection httpConn = (HttpURLConnection) conn;
                httpConn.disconnect();
            }
            // The record is saved after a success, or when the only error was a
            // MalformedURLException. item.current is read here, before the temp file is deleted
            // below, so on success it holds the full temp length. Any error while saving is
            // swallowed so the listeners are still notified.
            if (!hasException) {
                try {
                    item.current = f.length();
                    item.hasDownload = finished;
                    item.downloadTime = System.currentTimeMillis();
                    DownloadDao.replace(ctx, item);
                } catch (Exception e) {
                }
            }
            // The temp file is removed only after success; a stopped or failed download keeps it.
            if (finished && f != null && f.exists()) {
                f.delete();
            }
            // Notifying, clearing and removing the task in one synchronized block means no caller
            // can join between the final callback and removal and then never hear back. A later
            // request for the URL starts a new task.
            if (url != null) {
                synchronized (this) {
                    Set<Listener> set = task.listeners;
                    if (set != null) {
                        for (Listener listener : set) {
                            if (finished) {
                                listener.onFinish(url.toString(), new File(item.path));
                            } else {
                                listener.onFail(url.toString());
                            }
                        }
                        set.clear();
                        tasks.remove(url);
                    }
                }
            }
        }
    }

    /**
     * Rescans storage, then works out the final and temp paths and inserts a new record. It reads
     * the record back so the caller gets the stored version, falling back to the in-memory object.
     * It returns null when there is no storage, broadcasting a no-SD warning unless the URL
     * contains ".png" or ".PNG". It also returns null when path resolution throws, which
     * broadcasts a no-space warning with auto-clean.
     */
    private DownloadItem prepareItem(Context context, String mimeType, String url, boolean isCache) {
        StorageUtil.resetLowSpaceCount();
        StorageUtil.scanStorageVolumes(context);
        StorageUtil.scanDataStorage(context);

        String path = null;
        String tempPath = null;
        try {
            if (resolveFile(context, url, isCache) != null) {
                path = resolveFile(context, url, isCache).getAbsolutePath();
                tempPath = resolveTempFile(context, url, isCache).getAbsolutePath();
            } else {
                // 没有可用的存储，图片以外的下载提示用户
                if (!url.contains(".PNG") && !url.contains(".png")) {
                    Intent exceptionIntent = new Intent(context, DownExceptionReciver.class);
                    exceptionIntent.putExtra("ONLY_NO_SDCARD_WARN", true);
                    context.sendBroadcast(exceptionIntent);
                }
                return null;
            }
        } catch (Exception e) {
            // 提示磁盘空间不足的对话框
            Intent exceptionIntent = new Intent(context, DownExceptionReciver.class);
            exceptionIntent.putExtra("ONLY_NO_SPACE_WARN", true);
            exceptionIntent.putExtra("OPEN_CLEAN_ACTIVITY", true);
            exceptionIntent.putExtra("AUTO_CLEAN", true);
            context.sendBroadcast(exceptionIntent);
        }

        if (path != null && tempPath != null) {
            DownloadItem newItem = new DownloadItem();
            newItem.mimeType = mimeType;
            newItem.url = url;
            newItem.path = path;
            newItem.tempPath = tempPath;
            newItem.createTime = System.currentTimeMillis();

            newItem.isCache = isCache;

            DownloadDao.insert(context, newItem);

            DownloadItem item = DownloadDao.queryByUrl(context, url);
            if (item == null) {
                item = newItem;
            }
            return item;
        }
        return null;
    }

    /**
     * Synchronized so the listener set cannot change while it is iterated. The task must already
     * be registered, because tasks.get would otherwise return null.
     */
    private synchronized void notifyStart(URL url) {
        Set<Listener> listeners = this.tasks.get(url).listeners;
        for (Listener listener : listeners) {
            listener.onStart(url.toString());
        }
    }

    /**
     * Storing total and lengthKnown lets a caller that joins later get onLengthKnown straight away
     * from download().
     */
    private synchronized void notifyLength(URL url, long total) {
        DownloadTask task = this.tasks.get(url);
        task.total = total;
        task.lengthKnown = true;
        for (Listener listener : task.listeners) {
            listener.onLengthKnown(url.toString(), total);
        }
    }

    /**
     * @return true when every listener asks to stop, false when there is no listener
     */
    private synchronized boolean notifyData(URL url, long current, long total, byte[] buf, int len) {
        // Progress is stored on the task before listeners are asked. If listener A returns true
        // and B returns false, cont becomes false and the transfer goes on; it stops only when
        // every onData call returns true.
        DownloadTask task = this.tasks.get(url);
        task.downloaded = current;
        task.total = total;
        boolean cont = true;
        Set<Listener> listeners = task.listeners;
        if (listeners.size() == 0) {
            return false;
        }
        for (Listener listener : listeners) {
            cont &= listener.onData(url.toString(), current, total, buf, len);
        }
        return cont;
    }

    /**
     * The directory is the cache directory moved by StorageUtil to a volume with room for the URL.
     * A NO_SPACE_MARKER result, compared ignoring case, throws StorageException so prepareItem
     * shows the no-space warning. The name comes from FileNames.fromUrl. Returns null when there
     * is no cache directory.
     */
    private static File resolveFile(Context context, String url, boolean isCache) throws StorageUtil.StorageException {
        File cacheDir = null;
        String dir = null;

        cacheDir = StorageUtil.getCacheDirectory(context);

        if (cacheDir != null) {
            dir = cacheDir.getAbsolutePath();
            dir = StorageUtil.replaceWithAvailableStorage(dir, url);
            if (dir.equalsIgnoreCase(StorageUtil.NO_SPACE_MARKER)) {
                // 此处返回空间不够，提醒用户清理手机
                throw new StorageUtil.StorageException();
            }
        }
        if (dir != null) {
            File f = null;
            String fn = FileNames.fromUrl(url);
            f = new File(dir, fn);
            return f;
        }
        return null;
    }

    /**
     * The temp file sits in a "temp" subdirectory, created if missing, with ".tmp" added to the
     * name from FileNames.fromUrl. Returns null when no storage directory is found.
     */
    private static File resolveTempFile(Context context, String url, boolean isCache) {
        File f = null;

        String tempDir = resolveDir(context, isCache, url);
        if (tempDir == null) {
            return null;
        } else {
            File file = new File(tempDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        String fn = FileNames.fromUrl(url);
        f = new File(tempDir, fn + ".tmp");
        return f;
    }

    /**
     * Resolves the same storage directory as resolveFile and appends "/temp". Returns null when
     * there is no cache directory.
     */
    private static String resolveDir(Context context, boolean isCache, String url) {
        File cacheDir = null;
        if (isCache) {
            cacheDir = StorageUtil.getCacheDirectory(context);
        } else {
            cacheDir = StorageUtil.getCacheDirectory(context);
        }
        String path = null;
        if (cacheDir != null) {
            path = cacheDir.getAbsolutePath();
            path = StorageUtil.replaceWithAvailableStorage(path, url);
        }
        if (path != null) {
            return path + "/temp";
        }
        return null;
    }
}
