package com.zenvator.fmclock.activity.bedfriend.fragments;

import android.content.DialogInterface;

import com.zenvator.fmclock.util.AppConfig;

class ExecuteMessageInfoClickListener implements DialogInterface.OnClickListener {
    final BedFriendUserMessageInfoFragment fragment;  // 内部类需要访问外部类实例

    ExecuteMessageInfoClickListener(BedFriendUserMessageInfoFragment bedFriendUserMessageInfoFragment) {
        fragment = bedFriendUserMessageInfoFragment;

    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // A fresh task object is built on every click, with AppConfig.openId as its single
        // argument, like the user info variant.
        fragment.new MessageInfoTask(fragment.getActivity()).execute(new String[]{AppConfig.openId});
    }
}
