/*
 * Long-click handler for a notification item. It shows an alert asking whether to delete the item;
 * the delete button's listener is given the item's message and list position, and the cancel
 * button's listener does nothing.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.app.AlertDialog;
import android.view.View;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.db.message.model.Message2;

class NotificationItemLongClickListener implements View.OnLongClickListener {
	final BedFriendV9NotificationsActivity.MessageAdapter adapter;
	private final Message2 message;
	private final int position;

	 NotificationItemLongClickListener(BedFriendV9NotificationsActivity.MessageAdapter messageadapter, Message2 message, int position) {
		this.adapter = messageadapter;
		this.message = message;
		this.position = position;
	}

	@Override
	public boolean onLongClick(View view) {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				adapter.activity.getSelf());
		builder.setTitle(R.string.system_alert_title);
		builder.setMessage(R.string.home_del_alarm_share_warning_not);
		builder.setPositiveButton(R.string.btn_del,
				new DeleteConfirmListener(this, message, position));
		builder.setNegativeButton(R.string.btn_cancel,
				new DeleteCancelListener(this));

		builder.create().show();

		// Returning false reports the long click as not consumed, so the view may also run its
		// normal click listener afterwards.
		return false;
	}
}
