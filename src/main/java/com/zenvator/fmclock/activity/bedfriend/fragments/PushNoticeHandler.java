/*
 * Handles two stages of fetching push notices. Message 1 carries a JSON notice list, which is
 * copied into the fragment's pendingIds and selectedIds before a background request task is
 * started. Message 2 carries a JSON status reply, after which each pending notice is stored. Both
 * cases share the fragment's lists, so case 1 must run before case 2 for case 2 to find any
 * notices. Empty or null bodies and a missing status are skipped without error.
 */
package com.zenvator.fmclock.activity.bedfriend.fragments;

import android.os.Handler;
import android.os.Message;

import com.zenvator.fmclock.common_data_process.alarm_share.NoticeMessageProcessor;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.util.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PushNoticeHandler extends Handler {
    final BedFriendUserPushMessageFragment pushFragment;

    PushNoticeHandler(BedFriendUserPushMessageFragment fragment){
        pushFragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                String jsonText = (String) msg.obj;
                // A null body makes jsonText.equals throw NullPointerException, which the catch
                // swallows; refreshList below still runs in every outcome.
                try {
                    // 返回内容为空时不处理
                    if (jsonText.equals(null) || jsonText.equals("")) {
                    } else {
                        // Both lists are cleared before parsing, so an error response or a failed
                        // parse leaves them empty rather than holding the previous notices.
                        pushFragment.pendingIds.clear();
                        pushFragment.selectedIds.clear();
                        JsonParser parser = new JsonParser();
                        Map<String, Object> map = parser.parseJsonToObjectMap(jsonText, new HashMap<String, Object>());
                        JSONObject json = new JSONObject(jsonText);
                        JSONArray nid = json.getJSONArray("noticelist");

                        if (map.get("status").equals("success")) {
                            List<Map<String, String>> list = (List<Map<String, String>>) map.get("noticelist");
                            // 将新通知装入待处理集合，同时记录通知id
                            for (int i = 0; i < list.size(); i++) {
                                // pendingIds gets the raw JSON text of notice i and selectedIds
                                // its noticeid, both filled at index i from the same noticelist
                                // array.
                                pushFragment.pendingIds.add(nid.get(i).toString());
                                pushFragment.selectedIds.add(list.get(i).get("noticeid"));
                            }
                            // 启动后台线程处理通知
                            new Thread(pushFragment. new PullMessageRequestTask(2)).start();
                        }
                    }
                } catch (NullPointerException e) {//空指针表示为空
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 刷新通知列表
                pushFragment.refreshList();
                break;
            }
            case 2: {
                try {
                    String jsonText = (String) msg.obj;
                    if (jsonText.equals(null) || jsonText.equals("")) {
                    } else {
                        JsonParser parser = new JsonParser();
                        Map<String, Object> map = parser.parseJsonToObjectMap(jsonText, new HashMap<String, Object>());
                        if (map.get("status").equals("success")) {
                            NoticeMessageProcessor subscribeProcessor = (NoticeMessageProcessor) ProviderFactory
                                    .getProvider(ProviderFactory.TYPE_DEFAULT);
                            // All notices but the last are only stored, and the last goes through
                            // handleNotice. With three pending ids, 0 and 1 are stored and 2 is
                            // handled; with none, nothing runs.
                            for (int i = 0; i < pushFragment.pendingIds.size(); i++) {
                                if (i == pushFragment.pendingIds.size() - 1) {// 保存最后一条通知时，触发显示载体
                                    subscribeProcessor.handleNotice(pushFragment.getActivity(),
                                            pushFragment.pendingIds.get(i));
                                } else {// 中间的通知只保存不提醒
                                    subscribeProcessor.storeNotice(pushFragment.getActivity(),
                                            pushFragment.pendingIds.get(i));
                                }
                            }
                        }
                    }
                } catch (NullPointerException e) {
                }
                break;
            }

        }
    }
}
