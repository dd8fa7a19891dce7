/*
 * Checks for a newer app version and leads the user through downloading and installing it.
 * doInBackground reads cached version JSON from the "update_info" preferences. onPostExecute
 * compares its verCode with the installed code and shows an update or up-to-date dialog. The
 * update button either queues a DownloadManager download or calls startDownload, whose
 * ApkDownloadThread posts InstallRunnable through handler when done; the listeners, thread and
 * runnable all share apkFile, progressDialog and context with this task.
 */
package com.zenvator.fmclock.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.util.AppConfig;

import java.io.File;

import org.json.JSONObject;

public class UpdateTask extends AsyncTask<Boolean, Void, Boolean> {
    Context context;
    private String updateMessage;
    private String versionName;
    FMClock app = null;
    DownloadManager downloadManager = null;
    private SharedPreferences prefs = null;
    /**
     * Bound to the looper of the thread that creates the task, so InstallRunnable runs there and
     * not on the download thread.
     */
    private Handler handler = new Handler();
    /**
     * Stays 0 with no cached JSON and becomes -1 on a parse failure. Neither value offers an
     * update against any positive installed version code.
     */
    private int latestVersionCode = 0;
    private boolean forceUpdate = false;
    File apkFile = null;
    ProgressDialog progressDialog = null;
    /**
     * Below API 9, downloadManager, prefs and app stay null; only DownloadClickListener reads
     * downloadManager and app, and it is attached only on API 9 and later.
     */
    public UpdateTask(Context context) {
        this.context = null;
        this.context = context;
        if (Build.VERSION.SDK_INT >= 9) {
            this.downloadManager = (DownloadManager) context.getSystemService("download");
            this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
            this.app = (FMClock) context.getApplicationContext();
        }
    }

    public UpdateTask(Context context, boolean forceUpdate) {
        this.context = null;
        this.forceUpdate = forceUpdate;
        this.context = context;
        if (Build.VERSION.SDK_INT >= 9) {
            this.downloadManager = (DownloadManager) context.getSystemService("download");
            this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
            this.app = (FMClock) context.getApplicationContext();
        }
    }

    @Override // android.os.AsyncTask
    protected void onPreExecute() {
    }

    @Override // android.os.AsyncTask
    protected Boolean doInBackground(Boolean... params) {
        return checkVersion(params);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Boolean result) {
        handleCheckResult(result);
    }

    /**
     * With installed code 14: a latest code of 15 shows the update dialog whatever result is. A
     * latest code of 14 shows the up-to-date dialog only when result is true, and nothing when it
     * is false.
     */
    protected void handleCheckResult(Boolean result) {
        int currentVersionCode = AppConfig.getVersionCode(this.context);
        if (!result.booleanValue()) {
            if (this.latestVersionCode > currentVersionCode) {
                showUpdateDialog();
            }
        } else if (this.latestVersionCode > currentVersionCode) {
            showUpdateDialog();
        } else {
            showLatestVersionDialog();
        }
    }

    protected Boolean checkVersion(Boolean... params) {
        // Defaults to true and is replaced only when exactly one argument is passed.
        boolean force = true;
        if (params != null && params.length == 1) {
            force = params[0].booleanValue();
        }
        if (AppConfig.networkAvailable) {
            SharedPreferences prefs = this.context.getSharedPreferences("update_info", 0);
            String verjson = prefs.getString("verjson", null);
            if (verjson != null) {
                String jsonStr = verjson.trim();
                try {
                    // Drops any text before the first brace. With no brace, indexOf gives -1,
                    // substring throws, and the catch sets the code to -1.
                    String jsonStr2 = jsonStr.substring(jsonStr.indexOf("{"));
                    JSONObject jsonObj = new JSONObject(jsonStr2);
                    if (jsonObj != null) {
                        this.latestVersionCode = Integer.parseInt(jsonObj.getString("verCode"));
                        // verName becomes the global APK file name appended to AppConfig.apkUrl by
                        // both download routes.
                        AppConfig.apkFileName = jsonObj.getString("verName");
                        this.versionName = jsonObj.getString("version");
                        this.updateMessage = jsonObj.getString("verMessage");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    this.latestVersionCode = -1;
                }
            }
            // With the network up, false is returned only when both the argument and the
            // constructor flag are false; with it down, the argument alone decides.
            if (!force && !this.forceUpdate) {
                return false;
            }
            return true;
        }
        return force;
    }

    private void showLatestVersionDialog() {
        StringBuffer sb = new StringBuffer();
        sb.append("当前已是最新版本!");
        new AlertDialog.Builder(this.context).setTitle("软件更新").setMessage(sb.toString()).setPositiveButton("确定", new DismissClickListener(this)).create().show();
    }

    @SuppressLint({"NewApi"})
    private void showUpdateDialog() {
        AppConfig.getVersionName(this.context);
        // DownloadManager is only available from API 9 on
        if (Build.VERSION.SDK_INT >= 9) {
            new AlertDialog.Builder(this.context).setTitle("软件更新").setMessage(this.updateMessage).setPositiveButton("更新", new DownloadClickListener(this)).setNegativeButton("暂不更新", new LaterClickListener(this)).create().show();
            return;
        }
        new AlertDialog.Builder(this.context).setTitle("软件更新").setMessage(this.updateMessage).setPositiveButton("更新", new FallbackDownloadListener(this)).setNegativeButton("暂不更新", new SkipClickListener(this)).create().show();
    }

    final void startDownload() {
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setTitle("正在下载");
        this.progressDialog.setMessage("请稍候...");
        this.progressDialog.setProgressStyle(0);
        String downloadUrl = String.valueOf(AppConfig.apkUrl) + AppConfig.apkFileName + "?ts=" + System.currentTimeMillis();
        downloadApk(downloadUrl);
    }

    void downloadApk(String apkUrl) {
        // progressDialog must already exist, which startDownload guarantees. ApkDownloadThread
        // then fills apkFile.
        this.progressDialog.show();
        new ApkDownloadThread(this, apkUrl).start();
    }

    /**
     * Called from the download thread, so the dialog and install work are posted to handler
     * instead of run here.
     */
    void onDownloadFinished() {
        this.handler.post(new InstallRunnable(this));
    }

    /**
     * apkFile is non-null here, because completion is reported only after bytes were written to
     * it. The cast requires context to be an Activity, which is finished before the installer
     * intent starts.
     */
    void installApk() {
        AppConfig.lockEnabled = true;
        ((Activity) this.context).finish();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(this.apkFile), "application/vnd.android.package-archive");
        this.context.startActivity(intent);
    }
}
