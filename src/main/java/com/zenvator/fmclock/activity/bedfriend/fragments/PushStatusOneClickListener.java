/*
 * Click handler that marks one push message with process result 1. It has the ring provider build
 * its params, saves the new state through updateAlarm, and changes the in-memory row only when
 * that save succeeds.
 */
package com.zenvator.fmclock.activity.bedfriend.fragments;

import android.view.View;

import com.zenvator.fmclock.common_data_process.alarm_share.ShareDataProcessor;
import com.zenvator.fmclock.common_data_process.alarm_source.AlarmDataSource;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.db.message.model.Message2;

class PushStatusOneClickListener implements View.OnClickListener {
    final BedFriendUserPushMessageFragment.PullMessageAdapter adapter; // 内部类需要访问外部类实例

    private final Message2 pushMessage;
    private final int position;

    PushStatusOneClickListener(BedFriendUserPushMessageFragment.PullMessageAdapter pullMessageAdapter, Message2 message,
                               int pos) {
        adapter = pullMessageAdapter;
        pushMessage = message;
        position = pos;
    }

    @Override
    public void onClick(View v) {
        // The provider must be both an AlarmDataSource and a ShareDataProcessor, or one of these
        // casts fails; the fragment becomes its callback.
        AlarmDataSource processor = (AlarmDataSource) ProviderFactory.getProvider(ProviderFactory.TYPE_RING);
        ((ShareDataProcessor)processor).setCallback(adapter.fragment);
        processor.buildParams(1, adapter.fragment.getActivity(),
                pushMessage.getId());// 组装params
        // Only unread and processResult are set on this new object; the stored message to update
        // is picked by pushMessage.getId().
        Message2 message = new Message2();
        message.setUnread(false);
        message.setProcessResult(1); // 更改消息处理结果
        boolean b = processor.updateAlarm(adapter.fragment.getActivity(), message, pushMessage.getId()); // 更新保存的消息
        if (b) { // 更改内存中的数据
            Message2 m = (Message2) (adapter.items.get(position));
            m.setProcessResult(1); // 更改消息处理结果
        }

        adapter.notifyDataSetChanged();// 完成信息保存，刷新消息列表
    }
}
