/*
 * Calls loadData each time the fragment is marked visible to the user and onInvisible each time it
 * is hidden, recording the state in visible, so subclasses put their data loading in loadData.
 */
package com.zenvator.fmclock.activity.fragment;

import android.support.v4.app.Fragment;

public abstract class ILazyLoadFragment extends Fragment {
    protected boolean visible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            visible = true;
            lazyLoad();
        }else{
            visible = false;
            onInvisible();
        }
    }

    protected void lazyLoad() {
    	loadData();
    }

    protected  void onInvisible() {}

    /**
     * 要实现延迟加载Fragment内容需要在 lazyLoad方法中初始化数据
     */
    protected abstract void loadData();

}
