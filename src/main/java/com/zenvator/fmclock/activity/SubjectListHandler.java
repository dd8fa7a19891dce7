package com.zenvator.fmclock.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.util.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Applies results that arrive as messages for NewPlayEndShowTodayActivity: code 1 carries the
 * subject-list JSON, 0 a background value, 2 requests a list redraw and 3 carries cache label
 * text. For code 1 it rebuilds items and, on a success status, caches the JSON and today's date in
 * shared preferences. It uses mode to choose between real rows and a single placeholder row, then
 * redraws the adapter, loads the background and clears listLoading.
 */
class SubjectListHandler extends Handler {
    final NewPlayEndShowTodayActivity activity;

    SubjectListHandler(NewPlayEndShowTodayActivity naTodayActivity) {
        this.activity = naTodayActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:// 获取数据成功
                String jsonStr = (String) msg.obj;
                // Mode starts at 0, meaning no usable data; a success status raises it to 2,
                // meaning nothing playable; each entry with a non-empty url sets it to 1.
                activity.mode = 0;
                // Cleared first, so every code 1 message replaces the list rather than appending
                // to it.
                activity.items.clear();

                String bg = "";
                if (jsonStr != null && !jsonStr.equals("")) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    JsonParser jp = new JsonParser();

                    data = jp.parseJsonToObjectMap(jsonStr, data);

                    // bgimage is read before the status check, so a background still loads from a
                    // response whose status is not success.
                    if (data.get("bgimage") != null) {
                        bg = (String) data.get("bgimage");
                    }
                    // 处理获取的数据
                    if ("success".equals(data.get("status"))) {
                        List<?> subjects = (List<?>) data.get("subjects");

                        // The same key names both the preferences file and the entry in it;
                        // datePrefKey stores the fetch day as yyyy-MM-dd in the same file.
                        SharedPreferences.Editor editor = activity.getSharedPreferences(activity.contentsPrefKey, Context.MODE_PRIVATE).edit();
                        editor.putString(activity.contentsPrefKey, jsonStr);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = new Date();
                        String gdate = sdf.format(date);
                        editor.putString(activity.datePrefKey, gdate);
                        editor.commit();

                        activity.mode = 2;
                        for (int i = 0; i < subjects.size(); i++) {
                            Map<?, ?> item = (Map<?, ?>) subjects.get(i);
                            // Entries with an empty url are skipped but still use up an index i.
                            if (!((String) item.get("url")).equals("")) {
                                NewPlayEndShowTodayActivity.ContentItem contentItem = new NewPlayEndShowTodayActivity.ContentItem();
                                contentItem.icon = (String) item.get("icon");
                                contentItem.remainTime = (String) item.get("time");
                                contentItem.subject = (String) item.get("subject");
                                contentItem.title = (String) item.get("title");

                                // lid keeps the entry's position in the server list, so skipped
                                // entries leave gaps: keeping entries 0 and 2 and skipping 1 gives
                                // lid values 0 and 2.
                                contentItem.lid = i;
                                contentItem.id = (String) item.get("cid");
                                contentItem.audioUrl = (String) item.get("url");

                                activity.items.add(contentItem);
                                activity.mode = 1;
                            }
                        }
                    }

                }

                // A null, empty or unparseable-status response ends here with one row whose id is
                // 000 and which shows the network-failure strings.
                if (activity.mode == 0) {// 内容数据不可用
                    NewPlayEndShowTodayActivity.ContentItem contentItem = new NewPlayEndShowTodayActivity.ContentItem();
                    contentItem.icon = "";
                    contentItem.remainTime = "";
                    contentItem.subject = activity.getString(R.string.on_the_way_net_ungeilivable1);
                    contentItem.title = activity.getString(R.string.on_the_way_net_ungeilivable2);

                    contentItem.lid = 0;
                    contentItem.id = "000";
                    contentItem.audioUrl = "";

                    activity.items.add(contentItem);
                } else if (activity.mode == 2) {// 没有可播放的内容
                    NewPlayEndShowTodayActivity.ContentItem contentItem = new NewPlayEndShowTodayActivity.ContentItem();
                    contentItem.icon = "";
                    contentItem.remainTime = "";
                    contentItem.subject = activity.getString(R.string.on_the_way_net_on_item_can_play);
                    contentItem.title = "";

                    contentItem.lid = 0;
                    contentItem.id = "000";
                    contentItem.audioUrl = "";

                    activity.items.add(contentItem);
                }

                activity.adapter.notifyDataSetChanged();
                activity.loadBackground(bg);

                activity.listLoading = false;
                break;
            // Saves the background value under bgiPrefKey before loading it, using the same key
            // for the file and the entry.
            case 0:// 背景数据
            {
                SharedPreferences.Editor editor = activity.getSharedPreferences(activity.bgiPrefKey, Context.MODE_PRIVATE).edit();
                editor.putString(activity.bgiPrefKey, (String) msg.obj);
                editor.commit();

                // bg is the variable declared in case 1, since all switch cases share one scope;
                // it is assigned here before being read.
                bg = (String) msg.obj;
                activity.loadBackground(bg);// 加载背景图片
                break;
            }
            case 2:// 通知更新item
                activity.adapter.notifyDataSetChanged();
                break;
            // msg.obj must be a String or the cast fails; it becomes the cache label text.
            case 3: // 更新缓存UI
                activity.cacheView.setText((String) msg.obj);
                break;
        }
    }
}
