/*
 * Turns the text fetched into the activity's pendingText into a playlist when message 0 arrives,
 * and ignores every other message. It dismisses the loading dialog and parses a JSON array of
 * objects. For each object it appends the name to pendingList and the url to cachedList, so both
 * lists share indexes. It then hands cachedList to the player and switches the icon of the current
 * category. Each outcome of the parsing block leaves isPaused true, and JSON or null failures also
 * show a connection-failure toast.
 */
package com.zenvator.fmclock.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.zenvator.fmclock.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PlayEndDataHandler extends Handler {
	final PlayEndShowTodayActivity activity;

	PlayEndDataHandler(PlayEndShowTodayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.loadingDialog.dismiss();
			activity.progressSeekBar.setVisibility(View.VISIBLE);

			try {
				// The two lists are cleared together because they are filled in pairs, one name
				// and one url per index.
				if (activity.pendingList.size() > 0) {
					activity.pendingList.clear();
					activity.cachedList.clear();
				}

				// 返回内容过短时不解析
				if (activity.pendingText.length() < 10) {
					// isPaused is set to true on this early return too, as on every other exit.
					activity.isPaused = true;
					return;
				}

				// Any text of 10 or more characters that is not a JSON array throws JSONException
				// here.
				JSONArray jsonArray = new JSONArray(activity.pendingText);
				int max = jsonArray.length();

				// Each item needs both "name" and "url". A missing key throws JSONException and
				// both lists are then cleared.
				for (int i = 0; i < max; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					activity.pendingList.add(jsonObject.getString("name"));
					activity.cachedList.add(jsonObject.getString("url"));
				}

				// The player receives the list only after the loop ends, so a failure partway
				// through the items never reaches it.
				PlayEndShowTodayActivity.player.setPlaylist(activity.cachedList);

				// currentCategory values 0 to 5 each pick one category icon; any other value
				// leaves every icon unchanged.
				if (activity.currentCategory == 0) {
					activity.musicPlayIcon.setImageResource(R.drawable.xiezi_pasue);
				} else if (activity.currentCategory == 1) {
					activity.animalDebateIcon.setImageResource(R.drawable.xiezi_pasue);
				} else if (activity.currentCategory == 2) {
					activity.relaxMusicIcon.setImageResource(R.drawable.xiezi_pasue);
				} else if (activity.currentCategory == 3) {
					activity.newsMandarinIcon.setImageResource(R.drawable.xiezi_pasue);
				} else if (activity.currentCategory == 4) {
					activity.newsMorningIcon.setImageResource(R.drawable.xiezi_pasue);
				} else if (activity.currentCategory == 5) {
					activity.newsOperaIcon.setImageResource(R.drawable.xiezi_pasue);
				}

				activity.isPaused = true;
			} catch (JSONException e) {
				e.printStackTrace();
				activity.pendingList.clear();
				activity.cachedList.clear();
				activity.isPaused = true;
				Toast.makeText(activity, R.string.net_conn_fail, Toast.LENGTH_LONG).show();
			} catch (NullPointerException e) {
				activity.isPaused = true;
				Toast.makeText(activity, R.string.net_conn_fail, Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				activity.isPaused = true;
			}
		}
	}
}
