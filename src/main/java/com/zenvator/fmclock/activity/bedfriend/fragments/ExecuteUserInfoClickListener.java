package com.zenvator.fmclock.activity.bedfriend.fragments;

import android.content.DialogInterface;

import com.zenvator.fmclock.util.AppConfig;

class ExecuteUserInfoClickListener implements DialogInterface.OnClickListener {
    final BedFriendUserInfoMainVersion9Fragment fragment; // 内部类需要访问外部类实例

    ExecuteUserInfoClickListener(BedFriendUserInfoMainVersion9Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // A fresh task object is built on every click, with AppConfig.openId as its single
        // argument.
        fragment.new LogoutTask(fragment.getActivity()).execute(new String[]{AppConfig.openId});
    }
}
