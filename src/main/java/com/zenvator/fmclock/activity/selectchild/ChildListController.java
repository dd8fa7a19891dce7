/*
 * Callbacks a child list screen uses to report loading, errors, selection and reload requests.
 */
package com.zenvator.fmclock.activity.selectchild;

/**
 * 子列表的控制器
 */
public interface ChildListController
{
	public void onLoad(Object... args);
	public void onError(Object... args);
	public void onSelect(Object... args);
	public void reloadContent(Object... args);
}
