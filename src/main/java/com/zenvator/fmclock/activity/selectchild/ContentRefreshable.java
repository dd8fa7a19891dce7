package com.zenvator.fmclock.activity.selectchild;

/**
 * 负责刷新节目列表
 */
public interface ContentRefreshable 
{
	/**
	 * 触发刷新
	 */
	void refresh(Object... extraArgs);
}
