/*
 * Installs an update once its download completes. Only the download whose id matches the one held
 * in the FMClock application object is handled. Its local path is queried from DownloadManager,
 * the other files in the public fmclock_update folder are deleted, and the package viewer is
 * started on the file.
 */
package com.zenvator.fmclock.receiver;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.FMClock;

import java.io.File;

/**
 * 当下载完成后，处理下载文件，给出安装提示
 */
public class UpdateSoftDownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra yields 0, which matches only if the stored id is also 0.
		long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
		

		FMClock app = (FMClock) context.getApplicationContext();
		DebugLog.log(null, "啦啦啦啦啦 " + downId + ","+app.lastRefreshTime, getClass());

		File dir = Environment
				.getExternalStoragePublicDirectory("fmclock_update");

		// 如果不是最后一个下载对象所完成，那么取消自己
		if (downId != app.lastRefreshTime) {
			return;
		}
		
		//重置Id，保证不会被别的广播处理
		app.lastRefreshTime = -1;
		String path = queryDownloadPath(context, downId);
		DebugLog.log(null, "准备安装:" + path + ",", getClass());
		// With no row or no local URI the method stops here; since the stored id was already
		// reset, a later broadcast for this download is ignored as well.
		if (path == null) {
			return;
		}

		File[] files = dir.listFiles();

		// 删除不是本次下载的文件
		for (int i = 0; i < files.length; i++) {
			// Each file name is compared with the text after the path's last slash. For example,
			// .../fmclock_update/fmclock.apk keeps fmclock.apk and deletes every other file in the
			// folder.
			if (!files[i].getName().equals(
					path.substring(path.lastIndexOf("/") + 1))) {
				DebugLog.log(
						null,
						"这个文件不是本次下载的 " + files[i].getName() + ","
								+ path.substring(path.lastIndexOf("/") + 1),
						getClass());

				files[i].delete();

			}

		}

		Intent intent2 = new Intent(Intent.ACTION_VIEW);// 激活系统程序“查看”；
		intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The path is the download's local URI text, so it parses back to a URI, and the APK MIME
		// type lets the package installer open it.
		intent2.setDataAndType(Uri.parse(path),
				"application/vnd.android.package-archive");
		context.startActivity(intent2);
	}

	/**
	 * 查询下载后的文件路径
	 * 
	 * @param context
	 * @param downId
	 * @return
	 */
	@SuppressLint("NewApi")
	public String queryDownloadPath(Context context, long downId) {
		// Filtered by id, the query yields at most one row, and its local URI column is read. The
		// result stays null when there is no row, and the cursor is closed even if reading throws.
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(downId);
		DownloadManager downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);

		Cursor c = null;
		String path = null;
		try {
			c = downloadManager.query(query);
			if (c != null && c.moveToFirst()) {
				path = c.getString(c
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return path;
	}
}
