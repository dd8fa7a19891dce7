/*
 * Handles the server reply for creating a group or adding members to one. When a what-1 message
 * arrives it reads the reply text from activity.extraText. On a "success" status it builds a group
 * Buddy with flag 3 from the reply. In create mode (mode 0) it saves that record, opens the buddy
 * list and finishes. In any other mode it writes the new member list into the local pending record
 * for that group number and returns selectedBuddies as an OK result. Any other status shows a
 * failure toast for the current mode.
 */
package com.zenvator.fmclock.activity.bedfriend;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.util.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GroupResultHandler extends Handler {

    final AddFriendToGroup activity;

    GroupResultHandler(AddFriendToGroup activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            try {
                // Dismissed first, so the dialog closes even when extraText is null and nothing
                // else runs.
                activity.loadingDialog.dismiss();

                // 处理服务器返回信息
                if (activity.extraText != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    JsonParser parser = new JsonParser();
                    Map<String, Object> map = new HashMap<String, Object>();
                    map = parser.parseJsonToObjectMap(activity.extraText,
                            new HashMap<String, Object>());

                    if (map.get("status").equals("success")) {
                        activity.loadingDialog.dismiss();
                        Buddy buddy = new Buddy();
                        // The reply's gid must parse as an integer. It becomes fmNumber, the key
                        // used below to find the pending local record when joining.
                        buddy.fmNumber = Integer.parseInt((String) map
                                .get("gid"));
                        buddy.flag = 3;
                        buddy.avatar = (String) map.get("logo");
                        buddy.minAvatar = (String) map.get("minlogo");
                        buddy.nickName = (String) map.get("creator");
                        buddy.remark = (String) map.get("gname");
                        buddy.owner = Integer.parseInt(activity.userId);
                        buddy.members = map.get("members").toString();
                        // A createtime that fails to parse leaves time at its default, and the
                        // record is still used.
                        try {
                            buddy.time = sdf.parse(
                                    (String) map.get("createtime")).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // mode 0 means create. Any other value takes the join path.
                        if (activity.mode == 0) { // create
                            new BuddyDao().saveBuddy(activity, buddy);
                            Toast.makeText(activity, "创建群组成功！",
                                    Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(activity,
                                    BedFriendBuddyListActivity2.class);
                            activity.startActivity(intent);
                            activity.finish();
                            activity.overridePendingTransition(
                                    R.anim.left_in, R.anim.right_out);
                        } else { // join
                            List<Buddy> pendingBuddies = new ArrayList<Buddy>();
                            // Only the first pending record with this group number is updated, and
                            // only its members column changes. The join path needs at least one
                            // such record to exist.
                            pendingBuddies = new BuddyDao()
                                    .listPendingByFmNumber(activity,
                                            buddy.fmNumber);

                            ContentValues newValues = new ContentValues();
                            newValues.put(Buddy.Columns.columnMembers,
                                    buddy.members);

                            new BuddyDao().updateById(activity,
                                    pendingBuddies.get(0).id, newValues);
                            Toast.makeText(activity, "加入群组成功！",
                                    Toast.LENGTH_LONG).show();
                            Intent data = new Intent();
                            // The caller receives the selected buddies under
                            // "REQUEST_ADD_MEMBER_RET" together with RESULT_OK.
                            data.putParcelableArrayListExtra(
                                    "REQUEST_ADD_MEMBER_RET",
                                    activity.selectedBuddies);
                            activity.setResult(Activity.RESULT_OK, data);

                            activity.finish();
                            activity.overridePendingTransition(
                                    R.anim.left_in, R.anim.right_out);
                        }

                    } else {
                        activity.loadingDialog.dismiss();
                        if (activity.mode == 0) { // create
                            Toast.makeText(activity, "创建群组失败！",
                                    Toast.LENGTH_LONG).show();
                        } else { // join
                            Toast.makeText(activity, "加入群组失败！",
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                }

            } catch (NullPointerException e) {
                // Only a NullPointerException is caught, for example from a missing status or
                // members field. That ends the handling with no toast, while other exceptions such
                // as NumberFormatException are not caught here.
                e.printStackTrace();
            }
            break;
        }
    }

}
