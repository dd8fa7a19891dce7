/*
 * Long-press handler for one push message row: it opens a confirmation dialog whose delete button
 * removes that message and whose cancel button does nothing.
 */
package com.zenvator.fmclock.activity.bedfriend.fragments;

import android.app.AlertDialog;
import android.view.View;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.db.message.model.Message2;

class DeletePushMessageLongClickListener implements View.OnLongClickListener {
    final BedFriendUserPushMessageFragment.PullMessageAdapter adapter; // 内部类需要访问外部类实例

    private final Message2 pushMessage;
    private final int position;

    DeletePushMessageLongClickListener(BedFriendUserPushMessageFragment.PullMessageAdapter pullMessageAdapter, Message2 message, int pos){
        adapter = pullMessageAdapter;
        pushMessage = message;
        position = pos;
    }

    @Override
    public boolean onLongClick(View v) {
        // The dialog is built with the fragment's activity as its context.
        final AlertDialog.Builder builder = new AlertDialog.Builder(adapter.fragment.getActivity());
        // 创建对话框
        builder.setTitle(R.string.system_alert_title);

        builder.setMessage(R.string.home_del_alarm_share_warning_not);


        // The message and list position captured at construction go to the confirm handler, and
        // this listener is passed along so that handler can reach the adapter and its fragment.
        builder.setPositiveButton(R.string.btn_del, new ConfirmDeletePushMessageClickListener(this, pushMessage, position)); // 设置确定按钮
        builder.setNegativeButton(R.string.btn_cancel, new CancelDeletePushMessageClickListener(this)); // 设置取消按钮

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        return false; // 返回false，算法没处理长按事件，因此还会触发短按事件
    }
}
