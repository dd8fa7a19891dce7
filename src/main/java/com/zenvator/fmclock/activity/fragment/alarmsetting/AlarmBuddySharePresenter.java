/*
 * Drives the share-to-buddy part of the alarm settings screen, reading and writing the
 * AlarmSettingsFragment's fields directly. shareBuddies opens the buddy flow screen, loads the
 * buddy list behind a loading dialog, or sends the user to login; results come back to the
 * fragment under request codes 533 and 532. BuddySelectionState holds the chosen buddies, the
 * alarm and the page state written by setPageState and setSelectedBuddies. IndicatorController
 * fills a card gallery and draws its dots. release drops all of these references, so it must be
 * the last call made on the presenter.
 */
package com.zenvator.fmclock.activity.fragment.alarmsetting;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.bedfriend.BedFriendLoginTraditionShardActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendShareAlarmFlowActiviy;
import com.zenvator.fmclock.activity.fragment.AlarmSettingsFragment;
import com.zenvator.fmclock.alarm.AlarmItem;
import com.zenvator.fmclock.db.buddy.Buddy;
import com.zenvator.fmclock.db.buddy.BuddyDao;
import com.zenvator.fmclock.db.horitontal_scroll_show.HoritontalScrollShowInfo;
import com.zenvator.fmclock.db.horitontal_scroll_show.ScrollShowDao;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.zenvator.fmclock.widget.LoadingDialog;
import com.zenvator.fmclock.widget.horizontal_scroll_show_component.GalleryView;
import com.zenvator.fmclock.widget.horizontal_scroll_show_component.ScrollShowAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlarmBuddySharePresenter implements View.OnClickListener {

	public IndicatorController indicatorController = null;
	AlarmSettingsFragment fragment = null;
	public BuddySelectionState selection = null;

	public AlarmBuddySharePresenter(AlarmSettingsFragment alarmSettingsFragment) {
		this.fragment = alarmSettingsFragment;
		selection = new BuddySelectionState();
	}

	/**
	 * 分享到好友，根据用户登录情况展示相应页面
	 */
	public void shareBuddies() {

		final FragmentActivity activity = fragment.getActivity();
		// A USERID entry in the stored user info counts as logged in; without it, the login screen
		// opens instead.
		if (UserInfoUtil.loadUserInfo(activity).get("USERID") != null) {
			BuddyDao buddies_dao = new BuddyDao();
			List<Buddy> buddiesTemp = buddies_dao.findByFlags(activity);
			fragment.buddies.clear();
			// fragment.buddies is cleared first, so repeated calls do not pile up entries. Only
			// buddies whose flag is 1, 2 or 3 are kept.
			for (int i = 0; i < buddiesTemp.size(); i++) {
				if (buddiesTemp.get(i).flag == 3) {
					fragment.buddies.add(buddiesTemp.get(i));
				} else if (buddiesTemp.get(i).flag == 2) {
					fragment.buddies.add(buddiesTemp.get(i));
				} else if (buddiesTemp.get(i).flag == 1) {
					fragment.buddies.add(buddiesTemp.get(i));
				}
			}

			if (fragment.buddies.size() > 0) {
				Intent intent = new Intent(activity, BedFriendShareAlarmFlowActiviy.class);
				intent.putExtra("BedFriendShareAlarmFlowActiviy.FLOW_STEP",
						BedFriendShareAlarmFlowActiviy.FlowStatus.get_friend);
				intent.putParcelableArrayListExtra("buddies", fragment.buddies);
				// A null selection is sent as an empty list, so the flow screen gets a list either
				// way.
				intent.putParcelableArrayListExtra("buddies_selected",
						selection.buddies == null ? new ArrayList() : selection.buddies);
				fragment.startActivityForResult(intent, 533);
				activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			} else {
				// With no eligible buddy, a dialog is kept in the static ringPlayerHelper and
				// shown while BuddyListLoader runs.
				AlarmSettingsFragment.ringPlayerHelper = new LoadingDialog(activity);
				AlarmSettingsFragment.ringPlayerHelper.show();
				fragment.new BuddyListLoader().start();
			}
		} else {
			Intent intent = new Intent(activity, BedFriendLoginTraditionShardActivity.class);
			intent.putExtra("flag", 1);
			if (Build.VERSION.SDK_INT >= 21) {
				fragment.startActivityForResult(intent, 532);
			}else{
				fragment.startActivityForResult(intent, 532);
			}
			activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 释放数据
	 */
	public void release() {
		if (selection != null && selection.buddies != null) {
			// Removing from the front empties the list object itself. That is the same list handed
			// to setSelectedBuddies, so the caller's list ends up empty too.
			while (selection.buddies.size() > 0) {
				selection.buddies.remove(0);
			}
			selection.buddies = null;
		}
		if (indicatorController != null) {
			indicatorController.adapter = null;
			indicatorController.gallery = null;
			indicatorController.indicatorText = null;
			indicatorController = null;
		}
		if (selection.alarm != null) {
			selection.alarm = null;
		}
		// After this, shareBuddies, setPageState and bindCards would dereference a null fragment.
		fragment = null;
	}

	/**
	 * 设定好友界面模式
	 * 
	 * @param newState
	 */
	public void setPageState(int newState) {
		// The value is stored even when no case matches; any value outside -1 to 2 leaves both
		// areas as they were.
		selection.state = newState;
		switch (selection.state) {

		case -1:// 初始化
			fragment.callFriendArea.setVisibility(View.GONE);
			fragment.wxArea.setVisibility(View.GONE);
			break;
		case 0:

			fragment.callFriendArea.setVisibility(View.VISIBLE);
			fragment.wxArea.setVisibility(View.GONE);
			break;
		case 1:
			fragment.callFriendArea.setVisibility(View.GONE);
			fragment.wxArea.setVisibility(View.VISIBLE);
			break;
		case 2:
			fragment.callFriendArea.setVisibility(View.GONE);
			fragment.wxArea.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 选择好友
	 * 
	 * @param arrayList
	 */
	public void setSelectedBuddies(ArrayList<Buddy> arrayList) {
		// This keeps the caller's list itself, not a copy, so later changes to that list show up
		// in selection.
		selection.buddies = arrayList;
	}

	/**
	 * 卡片展示及指示点控制
	 */
	public class IndicatorController {
		final AlarmBuddySharePresenter presenter = AlarmBuddySharePresenter.this;
		private ScrollShowAdapter adapter;
		private TextView indicatorText;
		private GalleryView gallery;

		public IndicatorController(GalleryView gallery) {
			this.gallery = gallery;
		}

		/**
		 * @param buddies
		 *            卡片列表，为空时填入默认卡片
		 * @param indicatorText
		 *            显示指示点的文本控件
		 */
		public void bindCards(ArrayList<HoritontalScrollShowInfo> buddies, TextView indicatorText) {
			// An empty list is filled in place with the default cards, named alarm_setting_card_1,
			// _2 and so on in order. That same list then backs the adapter and the selection
			// listener.
			if (buddies.size() == 0) {
				ArrayList<HoritontalScrollShowInfo> defaultCards2 = new ScrollShowDao()
						.getInitImages(fragment.getActivity());
				for (int i = 0; i < defaultCards2.size(); i++) {
					HoritontalScrollShowInfo info = defaultCards2.get(i);
					info.imageLocalPath = "alarm_setting_card_" + (i + 1);
					buddies.add(info);
				}
			}
			this.indicatorText = indicatorText;
			adapter = new ScrollShowAdapter(fragment.getActivity(), buddies);
			adapter.refresh();
			gallery.setAdapter(adapter);

			gallery.setOnItemSelectedListener(new IndicatorSelectListener(this, buddies));

			gallery.setOnItemClickListener(new IndicatorClickListener(this));
			drawIndicators(0, buddies.size());
		}

		/**
		 * 绘制指示点
		 * 
		 * @param selectedIndex
		 * @param size
		 */
		void drawIndicators(int selectedIndex, int size) {
			StringBuilder builder = new StringBuilder();

			int indicatorEmpty = R.drawable.circle_stroke_gray_white_1;
			int indicatorFull = R.drawable.circle_solid_gray_white_1;

			// Each dot is an img tag whose src is a drawable resource id, which DotImageGetter
			// parses back. For size 3 and selectedIndex 1, the row is empty, full, empty.
			for (int i = 0; i < size; i++) {
				if (i != selectedIndex)
					builder.append("&nbsp;<img src='").append(indicatorEmpty).append("'/>&nbsp;");
				else
					builder.append("&nbsp;<img src='").append(indicatorFull).append("'/>&nbsp;");
			}
			DotImageGetter imgGetter = new DotImageGetter(this);
			Spanned span = Html.fromHtml(builder.toString(), imgGetter, null);
			indicatorText.setText(span);
		}
	}

	/**
	 * Selection data kept by the presenter; state starts at -1, the value setPageState uses to
	 * hide both areas.
	 */
	public class BuddySelectionState {
		public ArrayList<Buddy> buddies;
		public AlarmItem alarm;
		public int state = -1;
	}
}
