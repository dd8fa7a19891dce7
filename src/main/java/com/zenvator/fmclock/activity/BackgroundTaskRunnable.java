/*
 * Runs on a worker thread and ends by posting message 1 to the activity's handler. The network
 * flag, the province table and the content load are done first, in that order.
 */
package com.zenvator.fmclock.activity;

import android.database.Cursor;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.region.Province;
import com.zenvator.fmclock.region.RegionDao;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.CommonUtils;
import com.zenvator.fmclock.util.ContentLoader;
import com.zenvator.fmclock.util.NetworkType;

import org.json.JSONArray;

/**
 * LaunchActivity 的后台启动任务: 检查网络是否可用, 首次启动时存入城市列表 (assets/regions.json), 加载节目列表, 再由 LaunchHandler(1) 刷新会员类型缓存
 */
class BackgroundTaskRunnable implements Runnable {

	final LaunchActivity activity;

	BackgroundTaskRunnable(LaunchActivity launchactivity) {
		activity = launchactivity;
	}

	public void run() {
		// AppConfig.networkAvailable is written from this worker thread, before any of the steps
		// below.
		AppConfig.networkAvailable = NetworkType.getNetworkType(activity) != NetworkType.NETWORK_NONE;
		Cursor provinces = RegionDao.queryProvinces(activity);
		try {
			// Provinces are seeded only when the table is empty, so a later start that finds rows
			// skips the asset parse. A failed read, parse or save is only logged, and startup
			// carries on.
			if (provinces.getCount() == 0) {
				RegionDao.saveProvinces(activity, Province.parseProvinces(
						new JSONArray(CommonUtils.readStream(activity.getAssets().open("regions.json")))));
			}
		} catch (Exception e) {
			DebugLog.log(null, "城市列表加载失败 " + e, BackgroundTaskRunnable.class);
		} finally {
			// The cursor is closed on every path, including when parsing throws.
			provinces.close();
		}
		ContentLoader.loadContents(activity);
		// The message is posted only after loadContents returns, so the handler works on loaded
		// content; if loadContents throws, no message is sent.
		activity.handler.sendEmptyMessage(1);
	}
}
