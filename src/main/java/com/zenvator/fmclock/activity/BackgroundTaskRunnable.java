package com.zenvator.fmclock.activity;

import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.ContentLoader;
import com.zenvator.fmclock.util.NetworkType;

/**
 * LaunchActivity 的后台启动任务: 检查网络是否可用, 加载节目列表, 再由 LaunchHandler(1) 刷新会员类型缓存
 */
class BackgroundTaskRunnable implements Runnable {

	final LaunchActivity activity;

	BackgroundTaskRunnable(LaunchActivity launchactivity) {
		activity = launchactivity;
	}

	public void run() {
		AppConfig.isPlaying = NetworkType.getNetworkType(activity) != NetworkType.NETWORK_NONE;
		ContentLoader.loadContents(activity);
		activity.handler.sendEmptyMessage(1);
	}
}
