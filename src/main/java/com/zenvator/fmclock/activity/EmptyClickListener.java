/*
 * Placeholder dialog click listener: onClick has an empty body, so the button only does what the
 * dialog itself does by default.
 */
package com.zenvator.fmclock.activity;

import android.content.DialogInterface;

/**
 * 空 点击事件
 * */
class EmptyClickListener implements android.content.DialogInterface.OnClickListener {
    final ListenUrTravelActivity parent;

    EmptyClickListener(ListenUrTravelActivity parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
