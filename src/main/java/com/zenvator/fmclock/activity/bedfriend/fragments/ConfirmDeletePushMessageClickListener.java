/*
 * Positive-button handler of the delete-push-message dialog: it deletes one stored message by id,
 * then mirrors that deletion in the adapter's list and shows the empty hint once nothing is left.
 */
package com.zenvator.fmclock.activity.bedfriend.fragments;

import android.content.DialogInterface;
import android.view.View;

import com.zenvator.fmclock.db.message.MessageDao;
import com.zenvator.fmclock.db.message.model.Message2;

class ConfirmDeletePushMessageClickListener implements DialogInterface.OnClickListener {
    final DeletePushMessageLongClickListener parent; // 内部类需要访问外部类实例

    private final Message2 pushMessage;
    private final int position;

    ConfirmDeletePushMessageClickListener(DeletePushMessageLongClickListener listener, Message2 message, int pos) {
        parent = listener;
        pushMessage = message;
        position = pos;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        MessageDao dao = new MessageDao();
        int result = dao.delete(parent.adapter.fragment.getActivity(), pushMessage.getId());
        // A count of zero means no row was deleted, so the list stays as it is; position must
        // still index the same item in adapter.items when this runs.
        if (result > 0) {
            parent.adapter.items.remove(position);
            parent.adapter.notifyDataSetChanged();
            if (parent.adapter.items.size() == 0) { // 如果消息为空，则显示相应的默认提示消息
                parent.adapter.fragment.emptyHintView.setVisibility(View.VISIBLE);
            }
        }
    }
}
