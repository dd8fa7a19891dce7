/*
 * On click, creates a progress dialog with spinner style (0 is ProgressDialog.STYLE_SPINNER) and
 * stores it on the activity. It then starts downloading apkFileName from apkUrl. The dialog is
 * only configured here, not shown.
 */
package com.zenvator.fmclock.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.zenvator.fmclock.util.AppConfig;

class UpdateDownloadListener implements
		android.content.DialogInterface.OnClickListener {

	final UpdateActivity activity;

	UpdateDownloadListener(UpdateActivity update_activity) {
		activity = update_activity;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setTitle("正在下载");
		activity.progressDialog.setMessage("请稍候...");
		activity.progressDialog.setProgressStyle(0);
		activity.downloadApk(AppConfig.apkUrl + AppConfig.apkFileName);
	}
}
