/*
 * Checks for a newer app version and drives the update dialogs. onCreate starts a worker thread
 * that fetches ver.json and fills remoteVersionCode and remoteVersionName, then posts to the
 * UI-thread handler, which compares the remote code with the installed one and shows either the
 * update prompt or the "already latest" notice. Dialog buttons hand off to listener classes, which
 * call back into downloadApk, onDownloadFinished and installApk. The APK is installed from
 * fmclock.apk in external storage.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;

public class UpdateActivity extends Activity{
	
	public ProgressDialog progressDialog;
	
	private Handler handler = new Handler();
	
	private int remoteVersionCode = 0;
	private String remoteVersionName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The version file is fetched on a worker thread; the dialog is shown on the UI thread.
		new Thread() {
			public void run() {
				// When loading fails, no dialog is shown at all.
				if(!loadVersionInfo())
					return;
				handler.post(new Runnable() {
					public void run() {
						int localVersionCode = AppConfig.getVersionCode(UpdateActivity.this);
						// For example, remote 12 against local 10 offers the update. An empty JSON
						// array leaves the remote code at 0, which shows the up-to-date dialog.
						if(remoteVersionCode > localVersionCode) {
							showUpdateDialog();
						} else {
							showLatestVersionDialog();
						}
					}
				});
			}
		}.start();
	}

	// 同步解析
	private boolean loadVersionInfo() {
		try {
			String str = HttpUtil.httpGet(AppConfig.apkUrl+"ver.json", "UTF-8");
			
			JSONArray jsonArray = new JSONArray(str);
			
			if (jsonArray.length() > 0) {
	            
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				
	            String verName ="";
				int verCode = 0;
				
				try {
					verCode = Integer.parseInt(jsonObject.getString("verCode"));
					verName = jsonObject.getString("verName");
				} catch (Exception e) {
					// Resets both fields so a partial parse is never kept.
					remoteVersionCode = -1;
					remoteVersionName = "";
					return false;
				}
				
				remoteVersionCode = verCode;
	            remoteVersionName = verName;
            }
			
			return true;
		} catch(Exception e) {
			Log.e("Update", e.toString());
		}
		return false;
	}

	private void showLatestVersionDialog() {
		int localVersionCode = AppConfig.getVersionCode(this);
		String localVersionName = AppConfig.getVersionName(this);
		StringBuffer forceWarning = new StringBuffer();
		forceWarning.append("当前版本");
		forceWarning.append(":");
		forceWarning.append(localVersionName);
		forceWarning.append(" Code:");
		forceWarning.append(localVersionCode);
		forceWarning.append(",\n已是最新版,无需更新!");
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle("软件更新").setMessage(forceWarning.toString())
		// 设置确定按钮
		.setPositiveButton("确定", new UpdateFinishListener(this));
		builder.create().show();
	}
	
	private void showUpdateDialog() {
		int localVersionCode = AppConfig.getVersionCode(this);
		String localVersionName = AppConfig.getVersionName(this);
		StringBuffer forceWarning = new StringBuffer();
		forceWarning.append("当前版本");
		forceWarning.append(":");
		forceWarning.append(localVersionName);
		forceWarning.append(" Code:");
		forceWarning.append(localVersionCode);
		forceWarning
		.append(", 发现新版本:");
		forceWarning.append(remoteVersionName);
		forceWarning.append(" Code:");
		forceWarning.append(remoteVersionCode);
		forceWarning.append(", 是否更新?");
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle("软件更新").setMessage(forceWarning.toString())
		// 设置确定按钮
		.setPositiveButton("更新", new UpdateDownloadListener(this))
		// 设置取消按钮
				.setNegativeButton("暂不更新", new UpdateCancelListener(this)) ;
		builder.create().show();
	}
	
    /**
     * progressDialog must already hold a dialog, because this class does not create one; the
     * download itself runs on ApkDownloadThread.
     */
    void downloadApk(String url) {
        progressDialog.show();
        new ApkDownloadThread(UpdateActivity.this, url).start();
    }
    
    void onDownloadFinished() {
        // Posted to the UI handler because this can be called from the download thread.
        handler.post(new UpdateDismissRunnable(this));
    }
   
    void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "fmclock.apk")),
				"application/vnd.android.package-archive");
		startActivity(intent);
    }
}
