/*
 * Removes cached and downloaded files that no longer have a record in the download database. It
 * first collects every recorded path and prunes the app's external cache directory through
 * CommonUtils.deleteFilesExcept. It then rescans the storage volumes and, for each mounted root,
 * empties the temp folders and deletes unrecorded top-level files under both fmclock and the app's
 * Android/data cache folder. All of this runs in onStartCommand on the main thread.
 */
package com.zenvator.fmclock.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.zenvator.fmclock.download.DownloadDao;
import com.zenvator.fmclock.download.DownloadItem;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.StorageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class CleanUnmatchDbCacheService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Pattern p = Pattern.compile("[^\\d]*\\/(.*?)\\/.*");

		List<DownloadItem> downloadItems = DownloadDao.queryAll(this);
		// Values only mark presence; lookups compare absolute paths exactly, so a recorded path
		// written in another form counts as missing.
		Map<String, Integer> existPaths = new HashMap<String, Integer>();
		for (int i = 0; i < downloadItems.size(); i++) {
			existPaths.put(downloadItems.get(i).path, 1);
		}

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File cache = getExternalCacheDir();
			CommonUtils.deleteFilesExcept(cache, existPaths);
		}

		// The rescan refills mountedStorageFreeMb, whose keys serve below as volume root paths.
		StorageUtil.resetLowSpaceCount();
		StorageUtil.scanStorageVolumes(this);

		Iterator<Map.Entry<String, Integer>> iter = StorageUtil.mountedStorageFreeMb.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) iter.next();
			String path = entry.getKey() + "/fmclock";

			File fmclcok = new File(path);
			if (fmclcok.exists()) {
				File tmp = new File(fmclcok.getAbsolutePath() + "/temp");
				// 清空temp下全部文件
				if (tmp.exists()) {
					int index = tmp.listFiles().length - 1;
					// Deletes each entry of temp once; entries that cannot be deleted stay.
					for (File t : tmp.listFiles()) {
						t.delete();
					}
				}

				// 删除root/fmclock下数据库中没有记录的文件
				for (File f : fmclcok.listFiles()) {
					// Only plain files are removed here; subdirectories are left in place.
					if (existPaths.get(f.getAbsolutePath()) == null && !f.isDirectory()) {
						f.delete();
					}
				}
			}

			// 清理外置软件缓存目录
			path = entry.getKey() + "/Android/data/com.zenvator.fmclock/cache";
			File cache = new File(path);
			if (cache.exists()) {
				File tmp = new File(cache.getAbsolutePath() + "/temp");
				if (tmp.exists()) {
					int index = tmp.listFiles().length - 1;
					for (File t : tmp.listFiles()) {
						t.delete();
					}
				}
				for (File f : cache.listFiles()) {
					if (existPaths.get(f.getAbsolutePath()) == null && !f.isDirectory()) {
						f.delete();
					}
				}
			}
		}

		return Service.START_NOT_STICKY;
	}

}
