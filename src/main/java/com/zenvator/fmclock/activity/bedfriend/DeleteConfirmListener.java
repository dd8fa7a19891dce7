/*
 * Positive-button listener of the notification delete dialog. It deletes the message from the
 * local store and then updates the list.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.DialogInterface;
import android.view.View;

import com.zenvator.fmclock.db.message.MessageDao;
import com.zenvator.fmclock.db.message.model.Message2;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final NotificationItemLongClickListener parent;
	private final Message2 message;
	private final int position;

	 DeleteConfirmListener(NotificationItemLongClickListener notificationitemlongclicklistener, Message2 message, int position) {
		this.parent = notificationitemlongclicklistener;
		this.message = message;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// delete local cache
		int i = new MessageDao().delete(parent.adapter.activity.getSelf(), message.getId());
		// The list is changed only if at least one row was deleted, so a failed delete leaves the
		// list as it was.
		if (i > 0) {
			// refresh UI
			parent.adapter.activity.messages.remove(position);
			parent.adapter.notifyDataSetChanged();
			// Once the last message is gone, the empty-list hint is shown.
			if (parent.adapter.activity.messages.size() == 0) {
				parent.adapter.activity.noPushToast.setVisibility(View.VISIBLE);
			}
		}
	}
}
