/*
 * Shows a card gallery with dot indicators for MainActivity, and fills share avatar paths on an
 * AlarmItem. bindCards sets up the adapter and listeners and draws the dots. drawIndicators builds
 * HTML img tags whose src is a drawable resource id and passes them to Html.fromHtml with a
 * ResourceImageGetter. fillBuddyNames matches the alarm's sendee ids against locally stored
 * buddies, writes up to three avatar paths into the item, then calls callback.
 */
package com.zenvator.fmclock.activity.fragment.alarmsetting;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.MainActivity;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.common_data_process.alarm_info.GeneralAlarmInfo;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.db.horitontal_scroll_show.HoritontalScrollShowInfo;
import com.zenvator.fmclock.util.cache.BuddyAvatarCache;
import com.zenvator.fmclock.widget.horizontal_scroll_show_component.GalleryView;
import com.zenvator.fmclock.widget.horizontal_scroll_show_component.ScrollShowAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareBuddyPresenter {
	public ShareCallback callback;
	MainActivity activity;
	private ScrollShowAdapter adapter;
	private GalleryView gallery;
	private TextView indicatorText;

	public ShareBuddyPresenter(MainActivity activity, GalleryView gallery) {
		this.activity = activity;
		this.gallery = gallery;
	}

	/**
	 * Unlike IndicatorController.bindCards, an empty list is used as it is, leaving no cards and
	 * an empty dot row. The first card starts selected.
	 */
	public void bindCards(ArrayList<HoritontalScrollShowInfo> buddies, TextView indicatorText) {
		this.indicatorText = indicatorText;
		adapter = new ScrollShowAdapter(activity, buddies);
		adapter.refresh();
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(new SelectionListener(this, buddies));
		gallery.setOnItemClickListener(new ItemClickListener(this));
		drawIndicators(0, buddies.size());
	}

	void drawIndicators(int selectedIndex, int size) {
		StringBuilder builder = new StringBuilder();

		int indicatorEmpty = R.drawable.circle_stroke_gray_white_1;
		int indicatorFull = R.drawable.circle_solid_gray_white_1;

		// For size 4 and selectedIndex 2, the row is empty, empty, full, empty, with each dot
		// padded by a non-breaking space on both sides.
		for (int i = 0; i < size; i++) {
			if (i != selectedIndex)
				builder.append("&nbsp;<img src='").append(indicatorEmpty).append("'/>&nbsp;");
			else
				builder.append("&nbsp;<img src='").append(indicatorFull).append("'/>&nbsp;");
		}
		ResourceImageGetter imgGetter = new ResourceImageGetter(this);
		Spanned span = Html.fromHtml(builder.toString(), imgGetter, null);
		indicatorText.setText(span);
	}

	/**
	 * 设定某一张卡片的分享对象信息
	 * 
	 * @param context
	 * @param alarmItem
	 * @param alarm
	 * @param userId
	 */
	public void fillBuddyNames(final Context context, final AlarmItem alarmItem, final GeneralAlarmInfo alarm,
			final String userId) {
		// 好友信息预处理
		BuddyDao buddies_dao = new BuddyDao();
		final List<Buddy> buddies = buddies_dao.findByFlags(context);
		// With no stored buddy, nothing is written and callback is not called.
		if (buddies.size() > 0) {
			Map<String, Buddy> buddyDic = new HashMap<String, Buddy>();

			for (int k = 0; k < buddies.size(); k++) {
				Buddy bItem = buddies.get(k);
				// Keys match sendee entries: flag 3 maps to "2_" plus fmNumber, flags 1 and 2
				// map to "1_" plus fmNumber. For example, flag 2 with fmNumber 123 becomes
				// "1_123".
				if (buddies.get(k).flag == 3) {
					buddyDic.put((2 + "_" + bItem.fmNumber), bItem);
				} else if (buddies.get(k).flag == 2 || buddies.get(k).flag == 1) {
					buddyDic.put((1 + "_" + bItem.fmNumber), bItem);
				}

			}
			String[] buds = null;
			// When the current user sent the alarm and remark is s, every sendee id is looked up.
			// Otherwise only the sender is looked up, and only if 1_ plus userId appears among the
			// sendees.
			if (alarm.sender.equals(userId) && alarm.remark.equals("s")) {
				buds = alarmItem.content.sendee.split(",");
			} else {
				boolean isBuddy = false;
				String[] buddyIds = alarmItem.content.sendee.split(",");
				for (int i = 0; i < buddyIds.length; i++) {
					if (("1_" + userId).equals(buddyIds[i])) {
						isBuddy = true;
						break;
					}
				}
				if (isBuddy) {
					String[] temp = { ("1_" + alarmItem.content.sender) };
					buds = temp;
				} else {
					// This single empty id equals no dictionary key, since every key contains an
					// underscore, so no path is filled.
					String[] temp = { "" };
					buds = temp;
				}
			}

			BuddyAvatarCache buddyAvatarCache = BuddyAvatarCache.getInstance(context);
			for (int i = 0; i < buds.length; i++) {
				Buddy b = buddyDic.get(buds[i]);
				if (b != null) {
					// The small avatar is tried first. An empty path falls back to the full
					// avatar, and a path that is still empty is skipped.
					String path = buddyAvatarCache.getAvatarPath(context, b.minAvatar);
					if (path.equals(""))
						path = buddyAvatarCache.getAvatarPath(context, b.avatar);

					if (!path.equals("")) {
						// Paths fill sharedAvatarPath1, 2 and 3 in that order, skipping
						// slots already set. The loop stops once sharedAvatarPath3 is filled.
						if (alarmItem.sharedAvatarPath1 == null) {
							alarmItem.sharedAvatarPath1 = path;
						} else if (alarmItem.sharedAvatarPath2 == null) {
							alarmItem.sharedAvatarPath2 = path;
						} else if (alarmItem.sharedAvatarPath3 == null) {
							alarmItem.sharedAvatarPath3 = path;
							break;
						}
					}
				}
			}

			// The callback is called with null rather than a list.
			if (callback != null)
				callback.onResult(null);
		}
	}

	public static interface ShareCallback {
		public void onResult(ArrayList<AlarmItem> alarmItem);
	}

	public void selectCard(int selectedIndex) {
		gallery.setSelection(selectedIndex);
	}
}
