/*
 * Runs on the travel-listening activity's thread and applies results to it, chosen by
 * message.what. Code 0 saves a background name to preferences and applies it. Code 1 turns a JSON
 * content reply into parent.items and sets listMode: 1 when at least one entry has a non-empty
 * url, 2 when status is success but no entry is playable, and 0 when there is no usable reply.
 * Code 2 only redraws the list; the playback receivers send it after state changes. Code 3 shows a
 * string in cacheText.
 */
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

class MessageHandler extends Handler {
	final ListenUrTravelActivity parent;

	MessageHandler(ListenUrTravelActivity parent) {
		this.parent = parent;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {

		case 0:
			// The key name doubles as the preferences file name; commit writes synchronously, so
			// the choice is stored before the view changes.
			SharedPreferences bgPref = parent.getSharedPreferences(parent.backgroundPrefKey, Context.MODE_PRIVATE);
			SharedPreferences.Editor bgEditor = bgPref.edit();
			bgEditor.putString(parent.backgroundPrefKey, (String) (message.obj));
			bgEditor.commit();
			String bgDrawableName = (String) message.obj;
			parent.refreshBackground(bgDrawableName);
			break;
		case 1:
			try {
				String jsonStr = (String) (message.obj);
				String bgImage = "";
				// The mode and list are reset before parsing, so any failure below leaves mode 0
				// with an empty list, which then gets the network-error row.
				parent.listMode = 0;
				parent.items.clear();
				try {
				if (null != jsonStr && !jsonStr.equals("")) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					JsonParser jsonParser = new JsonParser();
					Map<String, Object> contentMap = jsonParser.parseJsonToObjectMap(jsonStr, hashMap);
					if (contentMap.get("bgimage") != null)
						bgImage = (String) contentMap.get("bgimage");
					// A missing status makes this cast-and-compare throw, and the inner catch
					// treats the reply as unusable.
					if ((((String) contentMap.get("status"))).equals("success")) {
						List<Map<String, Object>> listMap = (List<Map<String, Object>>) (contentMap.get("subjects"));
						// Only successful replies are cached, together with today's date in
						// yyyy-MM-dd form under datePrefKey.
						SharedPreferences contentPref = parent.getSharedPreferences(parent.contentsPrefName,
								Context.MODE_PRIVATE);
						SharedPreferences.Editor contentEditor = contentPref.edit();
						contentEditor.putString(parent.contentsPrefName, jsonStr);
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						Date curDate = new Date();
						String dateStr = formatter.format(curDate);
						contentEditor.putString(parent.datePrefKey, dateStr);
						contentEditor.commit();
						// Mode 2 is provisional and is raised to 1 by the first entry that has an
						// audio url.
						parent.listMode = 2;
						for (int i = 0; i < listMap.size(); i++) {
							Map<String, Object> map = listMap.get(i);
							// Entries with an empty url are skipped, but lid keeps the reply
							// index: if entry 0 is skipped, the first added item gets lid 1. A
							// missing url throws and falls to the inner catch.
							if (!((String) map.get("url")).equals("")) {
								ListenUrTravelActivity.ContentItem item = new ListenUrTravelActivity.ContentItem();
								item.icon = (String) map.get("icon");
								item.remainTime = (String) map.get("time");
								item.subject = (String) map.get("subject");
								item.title = (String) map.get("title");
								item.lid = i;
								item.id = (String) map.get("cid");
								item.audioUrl = (String) map.get("url");
								parent.items.add(item);
								parent.listMode = 1;
							}
						}
					}

				}
				} catch (Exception e) {
					// A reply that cannot be read counts as no usable reply.
					parent.listMode = 0;
					parent.items.clear();
				}
				// Each fallback adds a single non-playable row with an empty url and id "000", so
				// the list is never left empty.
				if (parent.listMode == 0) {
					ListenUrTravelActivity.ContentItem item = new ListenUrTravelActivity.ContentItem();
					item.icon = "";
					item.remainTime = "";
					item.subject = parent.getString(R.string.on_the_way_net_ungeilivable1);
					item.title = parent.getString(R.string.on_the_way_net_ungeilivable2);
					item.lid = 0;
					item.id = "000";
					item.audioUrl = "";
					parent.items.add(item);
				} else if (parent.listMode == 2) {
					ListenUrTravelActivity.ContentItem item = new ListenUrTravelActivity.ContentItem();
					item.icon = "";
					item.remainTime = "";
					item.subject = parent.getString(R.string.on_the_way_net_on_item_can_play);
					item.title = "";
					item.lid = 0;
					item.id = "000";
					item.audioUrl = "";
					parent.items.add(item);
				}
				// The adapter is told about the change only after every item is in place. If any
				// of these steps throws, the outer catch discards the error and isLoadingMenu
				// keeps its earlier value.
				parent.contentAdapter.notifyDataSetChanged();
				parent.refreshBackground(bgImage);
				parent.isLoadingMenu = false;
			} catch (Exception e) {
			}
			break;
		case 2:
			parent.contentAdapter.notifyDataSetChanged();
			break;
		case 3:
			parent.cacheText.setText((String) (message.obj));
			break;
		default:
			break;
		}
	}
}
