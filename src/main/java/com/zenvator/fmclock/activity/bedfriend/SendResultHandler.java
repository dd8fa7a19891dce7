/*
 * Handles the result of a send from BedFriendRealyActivity, delivered as message 4 with an Integer
 * result code. It dismisses the loading dialog, shows a toast, sets the static
 * BedFriendVoiceMessageListActivity.isLoadingBuddies flag and finishes. Only success sets that
 * flag to true and returns result code 10000.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenvator.fmclock.R;

class SendResultHandler extends Handler {

    final BedFriendRealyActivity activity;

    SendResultHandler(final BedFriendRealyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case 4:
                // Unboxed first, so obj must be a non-null Integer. A value other than 0, 1 or 2
                // only dismisses the dialog and leaves the activity open.
                final int newType = (Integer) msg.obj;
                if (activity.loadingDialog != null) {
                    activity.loadingDialog.dismiss();
                }
                // 0:失敗；1:發送成功
                if (newType == 0) {
                    // isLoadingBuddies is static and shared across activities; failure and timeout
                    // both leave it false.
                    BedFriendVoiceMessageListActivity.isLoadingBuddies = false;
                    Toast.makeText(activity,
                                   activity.getResources().getString(R.string.ring_record_find_others_failed),
                                   Toast.LENGTH_LONG)
                            .show();
                    activity.finish();
                } else if (newType == 1) {
                    BedFriendVoiceMessageListActivity.isLoadingBuddies = true;
                    Toast.makeText(activity,
                                   activity.getResources().getString(R.string.ring_record_find_others_made_it),
                                   Toast.LENGTH_LONG)
                            .show();
                    final Intent intent = new Intent();
                    // The caller gets 10000 with an empty intent, so only the code carries
                    // information.
                    activity.setResult(
                                       10000,
                                       intent);
                    activity.finish();
                } else if (newType == 2) {
                    BedFriendVoiceMessageListActivity.isLoadingBuddies = false;
                    Toast.makeText(activity,
                                   activity.getResources().getString(R.string.shard_ring_net_chaoshi_text),
                                   Toast.LENGTH_LONG).show();
                    activity.finish();
                }
                break;
        }
    }

}
