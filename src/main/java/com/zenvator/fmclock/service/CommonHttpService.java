/*
 * Runs one background job per start request, picked by the int extra "opt": values 1 to 6 each
 * launch a task on a new thread, with 4 and 6 also passing a URL extra, and any other value ends
 * the run at once. Each start raises a shared counter, and endRun lowers it and stops the service
 * when it reaches zero. So every start must be matched by one endRun call before the service goes
 * away.
 */
package com.zenvator.fmclock.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenvator.fmclock.DebugLog;

public class CommonHttpService extends Service {

    /**
     * Count of start requests not yet matched by endRun; in this class it is read and changed only
     * while holding the extraKey lock.
     */
    public static int executeCount = 0;
    public static String extraKey = "opt";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (extraKey) {
            executeCount++;

            // Stays 1000 only if reading the extra throws, for example on a null intent, which
            // routes to default and so to endRun; a missing extra reads 0 and goes the same way.
            int opt = 1000;
            try {
                opt = intent.getIntExtra(extraKey, 0);
            } catch (Exception e) {
            }
            switch (opt) {
                case 1:
                    startCommonDataTask();
                    break;
                case 2:
                    startShortcutMenuTask();
                    break;
                case 3:
                    startMusicStudentTask();
                    break;
                case 4:
                    String defaultRingUrl = intent.getStringExtra("DEFAULT_RING_URL");
                    downloadRing(defaultRingUrl);
                    break;
                case 5:
                    startWork();
                    break;
                case 6:
                    String url = intent.getStringExtra("CONTENT_TAG_URL");
                    downloadContent(url);
                    break;

                default:
                    endRun();
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startCommonDataTask() {
        new Thread(new CommonDataTask(this)).start();
    }

    private void startShortcutMenuTask() {
        new Thread(new ShortcutMenuTask(this)).start();
    }

    private void startMusicStudentTask() {
        new Thread(new MusicStudentTask(this)).start();
    }
    private void downloadRing(String url) {
        new Thread(new RingtoneSyncTask(this, url)).start();
    }
    public void startWork() {
        new Thread(new PlayRecordSyncTask(this)).start();
    }
    private void downloadContent(String url) {
        new Thread(new ContentTagsUpdateTask(this, url)).start();
    }

    final void endRun() {
        synchronized (extraKey) {
            executeCount--;
            DebugLog.log(null, "#####endRun CommonHttpService#####"
                    + " executeCount=" + executeCount, getClass());
            if (executeCount == 0) {
                stopSelf();
            }
        }
    }
}
