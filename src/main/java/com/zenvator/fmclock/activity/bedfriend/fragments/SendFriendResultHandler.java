/*
 * Handles the reply of a friend-list fetch for a sent voice message. It closes the fragment's
 * loading dialog and saves each received buddy locally. It then either starts the buddy service
 * and opens the share screen for the fragment's currentMessage, or shows a toast for a timeout or
 * an empty list. Only message code 1000 is acted on; any other code is ignored.
 */
package com.zenvator.fmclock.activity.bedfriend.fragments;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.bedfriend.BedFriendShardCallVoiceToFriend;
import com.zenvator.fmclock.activity.bedfriend.BedFriendVoiceMessageListActivity2;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.db.send_voicemessage.S_VoiceMessage;
import com.zenvator.fmclock.service.BuddyModifyService;

import java.util.ArrayList;

class SendFriendResultHandler extends Handler {
    final BedFriendSentVoiceMessageFragment2 sentFragment; // 内部类需要访问外部类实例

    SendFriendResultHandler(BedFriendSentVoiceMessageFragment2 fragment) {
        sentFragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 1000:
                if (sentFragment.loadingDialog != null)
                    sentFragment.loadingDialog.dismiss(); // 将加载动画销毁

                // A null obj is read as a failed fetch; otherwise obj must be an ArrayList of
                // Buddy, as the unchecked cast assumes.
                if (msg.obj == null) { // 未获取到好友列表，提示网络超时
                    Toast.makeText(sentFragment.getActivity(), sentFragment.getResources().getString(R.string.shard_ring_net_chaoshi_text),
                            Toast.LENGTH_SHORT).show();
                } else {
                    BuddyDao buddyDao = new BuddyDao();
                    ArrayList<Buddy> buddies = (ArrayList<Buddy>) msg.obj;
                    // Buddies are saved one by one before the size check, so an empty list saves
                    // nothing and falls through to the no-friend toast.
                    for (int i = 0; i < buddies.size(); i++) {
                        buddyDao.saveBuddy(sentFragment.getActivity(), buddies.get(i));
                    }

                    if (buddies.size() > 0) { // 调用服务，向指点好友转发录音
                        Intent modifyBuddyIntent = new Intent(sentFragment.getActivity(), BuddyModifyService.class);
                        modifyBuddyIntent.putParcelableArrayListExtra("BUDDIES", buddies);
                        sentFragment.getActivity().startService(modifyBuddyIntent);

                        S_VoiceMessage voiceMessage = sentFragment.currentMessage;
                        Intent intent = new Intent(sentFragment.getActivity(), BedFriendShardCallVoiceToFriend.class);
                        intent.putExtra("flag_input", 2);
                        // flag_input 2 and the message under the S_VoiceMessage.tableName key are
                        // what the share screen receives.
                        intent.putExtra(S_VoiceMessage.tableName, voiceMessage);

                        BedFriendVoiceMessageListActivity2.needsRefresh = false;
                        // Started from the activity, so the result arrives in the activity's
                        // onActivityResult with request code 2, not in this fragment.
                        sentFragment.getActivity().startActivityForResult(intent, 2); // 启动分享界面
                        sentFragment.getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);// 实现跳转动画
                    } else { // 用户若没有好友，则进行提示
                        Toast.makeText(sentFragment.getActivity(),
                                sentFragment.getResources().getString(R.string.shard_ring_to_send_friend_no_friend_text),
                                Toast.LENGTH_SHORT).show();
                    }

                }

                break;

            default:
                break;
        }

    }
}
