/*
 * Click handler for one notification item. It gets the ring data source from ProviderFactory,
 * makes the activity its share callback, prepares it with the clicked message id, then marks the
 * stored message as read with process result 1.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.view.View;

import com.zenvator.fmclock.common_data_process.alarm_share.ShareDataProcessor;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.common_data_process.alarm_source.AlarmDataSource;
import com.zenvator.fmclock.db.message.model.Message2;

class NotificationItemClickListener implements View.OnClickListener {
	final BedFriendV9NotificationsActivity.MessageAdapter adapter;
	private final Message2 message;
	private final int position;

	NotificationItemClickListener(BedFriendV9NotificationsActivity.MessageAdapter messageadapter, Message2 message, int position) {
		this.adapter = messageadapter;
		this.message = message;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		// The provider returned for TYPE_RING must also be a ShareDataProcessor, or the cast on
		// the next line throws.
		AlarmDataSource source = (AlarmDataSource)ProviderFactory.getProvider(ProviderFactory.TYPE_RING);
		((ShareDataProcessor)source).setCallback(adapter.activity);
		source.buildParams(1, adapter.activity.getSelf(), Integer.valueOf(message.getId()));
		Message2 msg = new Message2();
		msg.setUnread(false);
		msg.setProcessResult(1);
		// The in-memory message at position gets result 1 only if the stored update succeeded; the
		// list is redrawn either way.
		if (source.updateAlarm(adapter.activity.getSelf(), msg, message.getId())) {
			adapter.activity.messages.get(position).setProcessResult(1);
		}

		adapter.notifyDataSetChanged();
	}
}
