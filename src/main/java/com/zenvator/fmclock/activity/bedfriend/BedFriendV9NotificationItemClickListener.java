/*
 * Click handler for one notification row. It sets the activity as callback on the ring provider,
 * builds parameters with mode 2 and the row id, then updates the stored message to read with
 * process result 2. If the update succeeds, the in-memory row is changed too, and the list is
 * redrawn either way.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.view.View;

import com.zenvator.fmclock.common_data_process.alarm_share.ShareDataProcessor;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.common_data_process.alarm_source.AlarmDataSource;
import com.zenvator.fmclock.db.message.model.Message2;

class BedFriendV9NotificationItemClickListener implements View.OnClickListener {
    private final Message2 message;
    private final int position;
    final BedFriendV9NotificationsActivity.MessageAdapter holder;

    BedFriendV9NotificationItemClickListener(BedFriendV9NotificationsActivity.MessageAdapter holder, Message2 message, int position) {
        this.holder = holder;
        this.message = message;
        this.position = position;
    }

    public void onClick(View v) {
        AlarmDataSource alarmDataSource = (AlarmDataSource) ProviderFactory
                .getProvider(ProviderFactory.TYPE_RING);
        // The ring provider must be a ShareDataProcessor, or this cast throws ClassCastException.
        ShareDataProcessor d = (ShareDataProcessor) alarmDataSource;
        d.setCallback(holder.activity);
        alarmDataSource.buildParams(2,
                holder.activity.getSelf(), message.getId());
        Message2 message2 = new Message2();
        message2.setUnread(false);
        message2.setProcessResult(2);
        boolean result = alarmDataSource.updateAlarm(holder.activity.getSelf(), message2, message.getId());
        if (result) {
            // The adapter's copy changes only when the store reports success, so the list matches
            // the stored state.
            holder.activity.messages.get(position).setProcessResult(2);
        }
        holder.notifyDataSetChanged();
    }
}
