/*
 * Drives a slide-out navigation menu for the hosting activity. It finds the menu views, sizes them
 * from the screen metrics, and highlights the entry whose page code matches the one the activity
 * passed in. Each tap maps a menu view to a page code and calls toggleNav, which debounces, shows
 * the menu and starts NavAnimTask. That task moves and scales the content view in eight timed
 * steps on a background thread, publishing each step to the UI thread. When it finishes,
 * onPostExecute flips navHidden and, for a target page, opens the matching screen or tells the
 * listener that the current page was picked again.
 */
package com.zenvator.fmclock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.bedfriend.BedFriendAssistantTodoHistoryActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendBuddyListActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendMainActivity;
import com.zenvator.fmclock.activity.bedfriend.BedFriendUserInfoActivity6;
import com.zenvator.fmclock.activity.bedfriend.BedFriendVoiceMessageListActivity;
import com.zenvator.fmclock.common_data_process.alarm_share.NoticeMessageProcessor;
import com.zenvator.fmclock.common_data_process.provider.ProviderFactory;
import com.zenvator.fmclock.util.UserInfoUtil;
import com.zenvator.fmclock.util.cache2.WallpaperCache;
import com.zenvator.fmclock.widget.view.CircleImageView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Page codes are shared by currentPage, toggleNav and onPostExecute. Codes 0 to 4 are the five
 * tabs in tabViews order. For 100 to 103 another activity is started and the current one is
 * finished. For 104 to 106 another activity is started without finishing the current one.
 */
@SuppressLint("NewApi")
public class LeftNavigator implements View.OnClickListener {
	/**
	 * Static, so every instance shares it. setNavHidden and toggleNav set it to !navHidden, while
	 * navHidden itself only flips once an animation ends.
	 */
	public static boolean isMenuOpen = false;
	/**
	 * Shared across instances, so the 700 ms debounce in toggleNav also spans navigators of
	 * different activities. A value of 0 means no toggle has happened yet.
	 */
	private static long lastToggleTime = 0;
	private WallpaperCache userSession;
	Activity activity;
	private CircleImageView avatar;
	private TextView userName, userId;
	private TextView wakeTab, sleepTab, buddiesTab, voicesTab, assistantTab;
	private ImageView settingIcon;
	private TextView settingText;
	private ImageView playIcon;
	private TextView play1Text;
	private ViewGroup contentView;
	private Animation showAnim, hideAnim;
	private LinearLayout bigBackground;

	/**
	 * Filled by updateTabStyles. A tab's list index is the page code it is highlighted for, so the
	 * add order must match codes 0 to 4.
	 */
	private List<TextView> tabViews = new ArrayList<TextView>(5);
	/**
	 * True while the menu is closed. NavAnimTask reads it to pick the slide direction, so it must
	 * keep the pre-toggle state until onPostExecute flips it.
	 */
	boolean navHidden = true;
	/**
	 * toggleNav sets it and onPostExecute clears it, so a toggle that arrives while a slide is
	 * running is dropped.
	 */
	boolean isAnimating = false;
	private int currentPage = -1; // 当前页面是在那个页面，如果点击到当前页面，就无响应
	private LinearLayout avatarArea;
	private LinearLayout linkArea;

	private RelativeLayout settingArea;
	RelativeLayout loginTipLayout; // login提示信息
	View leftNavArea;
	int screenWidth;
	int screenHeight;
	/**
	 * menuWidth is the pixel distance the content view moves right while the menu is open.
	 * menuTopMargin, a fifth of the screen height, is passed along with it as the task's second
	 * value.
	 */
	int menuWidth;
	int menuTopMargin;
	/**
	 * Badge views that refreshBadges shows or hides.
	 */
	public ImageView avatarNoticeIcon;
	public ImageView buddiesIcon;
	/**
	 * Receives onCurrentTapped when the target page equals currentPage. It may stay null.
	 */
	public NavListener listener;

	/**
	 * onClick dereferences loginTipLayout when buddies or voices is tapped with no stored user id,
	 * so this must be called before that can happen.
	 */
	public void setTipLayout(RelativeLayout loginTipLayout) {
		this.loginTipLayout = loginTipLayout;
	}

	public boolean isNavHidden() {
		return navHidden;
	}

	/**
	 * Hiding also sets leftNavArea to GONE. Neither case moves the content view or starts an
	 * animation, and showing leaves visibility to toggleNav.
	 */
	public void setNavHidden(boolean navHidden) {
		this.navHidden = navHidden;
		isMenuOpen = !navHidden;
		if (navHidden) {
			if (leftNavArea != null) {
				leftNavArea.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Created with no Looper argument, so it binds to the constructing thread. onClick posts to it
	 * with a one-second delay.
	 */
	private Handler handler = new Handler();

	/**
	 * Leaves every view field null, so none of the view methods below work on an instance built
	 * this way.
	 */
	public LeftNavigator() {

	}

	/**
	 * Finds the menu views under rootView instead of the activity's content. currentPage is stored
	 * before initViews because updateTabStyles reads it, and refreshBadges runs last because it
	 * needs the badge views.
	 */
	public LeftNavigator(Activity activity, View rootView, ViewGroup contentView, int page) {
		this.activity = activity;
		this.contentView = contentView;
		this.currentPage = page;

		leftNavArea = rootView.findViewById(R.id.left_navigation_area);
		userSession = WallpaperCache.getInstance(activity);
		initViews(activity, rootView);
		refreshBadges(activity);
	}

	/**
	 * Same setup as the other constructor, but every view is looked up in the activity's window.
	 */
	public LeftNavigator(Activity activity, ViewGroup contentView, int page) {
		this.activity = activity;
		this.contentView = contentView;
		this.currentPage = page;

		leftNavArea = activity.findViewById(R.id.left_navigation_area);
		userSession = WallpaperCache.getInstance(activity);
		initViews(activity);
		refreshBadges(activity);
	}

	/**
	 * Mirrors initViews(Activity, View) step for step, except for where views are looked up.
	 * Changes must go into both.
	 */
	void initViews(Activity activity) {
		screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
		// On API levels above 11 the menu is 78% of two thirds of the screen. For a 1080 px
		// screen, 1080/3*2 = 720 and 720*0.22 = 158.4, cast to 158, so menuWidth = 562. Older
		// levels use the full 720.
		if (Build.VERSION.SDK_INT > 11) {
			menuWidth = (screenWidth / 3) * 2 - (int) (((screenWidth / 3) * 2) * 0.22);
		} else {
			menuWidth = (screenWidth / 3) * 2;
		}
		// For a 1920 px tall screen this is 384.
		menuTopMargin = screenHeight / 5;

		avatar = (CircleImageView) activity.findViewById(R.id.navi_user_avatar);
		userName = (TextView) activity.findViewById(R.id.navi_user_name);
		userId = (TextView) activity.findViewById(R.id.navi_user_id);
		wakeTab = (TextView) activity.findViewById(R.id.nav_start_wake);
		sleepTab = (TextView) activity.findViewById(R.id.nav_start_sleep);
		buddiesTab = (TextView) activity.findViewById(R.id.nav_start_buddies);
		voicesTab = (TextView) activity.findViewById(R.id.nav_start_voices);
		assistantTab = (TextView) activity.findViewById(R.id.nav_start_assistant);
		settingIcon = (ImageView) activity.findViewById(R.id.nav_start_setting);
		settingText = (TextView) activity.findViewById(R.id.nav_start_setting_tv);
		play1Text = (TextView) activity.findViewById(R.id.nav_start_play1);
		bigBackground = (LinearLayout) activity.findViewById(R.id.navigator_big_bg);

		playIcon = (ImageView) activity.findViewById(R.id.nav_start_play);
		avatarNoticeIcon = (ImageView) activity.findViewById(R.id.navi_user_avatar_notive_iv);
		buddiesIcon = (ImageView) activity.findViewById(R.id.nav_start_buddies_iv);
		initPlayButton();

		ColorStateList csl = ColorStateList.valueOf(activity.getResources().getColor(R.color.tv_focus_pink_blur_white));
		play1Text.setTextColor(csl);
		// A tenth of the screen height, truncated by intValue: a 1920 px screen gives 192 px below
		// the setting icon. play1Text gets the same margin below.
		int mSettingIcon_marginBottom = new BigDecimal(activity.getResources().getDisplayMetrics().heightPixels * 0.1f).intValue();
		ViewGroup.MarginLayoutParams layoutParams_settingicon = (ViewGroup.MarginLayoutParams) settingIcon.getLayoutParams();
		layoutParams_settingicon.bottomMargin = mSettingIcon_marginBottom;
		settingIcon.setLayoutParams(layoutParams_settingicon);

		int mPlay1_marginBottom = new BigDecimal(activity.getResources().getDisplayMetrics().heightPixels * 0.1f).intValue();
		ViewGroup.MarginLayoutParams layoutParams_play1 = (ViewGroup.MarginLayoutParams) play1Text.getLayoutParams();
		layoutParams_play1.bottomMargin = mPlay1_marginBottom;
		play1Text.setLayoutParams(layoutParams_play1);

		// All ten views share this listener, and onClick tells them apart by view id.
		wakeTab.setOnClickListener(this);
		sleepTab.setOnClickListener(this);
		buddiesTab.setOnClickListener(this);
		voicesTab.setOnClickListener(this);
		assistantTab.setOnClickListener(this);
		settingIcon.setOnClickListener(this);
		settingText.setOnClickListener(this);
		avatar.setOnClickListener(this);
		playIcon.setOnClickListener(this);
		play1Text.setOnClickListener(this);

		// Must follow the lookups above, since it styles avatar, userName, settingIcon and the
		// five tabs.
		updateTabStyles(activity);

		hideAnim = AnimationUtils.loadAnimation(activity, R.anim.navigator_hide);
		hideAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

		// toggleNav plays this on leftNavArea with fillAfter when opening.
		showAnim = AnimationUtils.loadAnimation(activity, R.anim.navigator_show);

		avatarArea = (LinearLayout) activity.findViewById(R.id.nav_avatar_area);
		linkArea = (LinearLayout) activity.findViewById(R.id.nav_link_area);
		settingArea = (RelativeLayout) activity.findViewById(R.id.nav_setting_area);
		/** 设置宽度 */
		ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) avatarArea.getLayoutParams();
		if (Build.VERSION.SDK_INT > 11) {
			// The three areas are widened past menuWidth by a share of a third of the screen. For
			// 1080 px, 360*0.26 = 93.6 gives 562+93 = 655 for the avatar area. For the link and
			// setting areas, 360*0.22 = 79.2 gives 641.
			layout.width = menuWidth + (int) ((screenWidth / 3) * 0.26);
		} else {
			layout.width = menuWidth;
		}

		avatarArea.setLayoutParams(layout);
		ViewGroup.MarginLayoutParams linkLayout = (ViewGroup.MarginLayoutParams) linkArea.getLayoutParams();
		if (Build.VERSION.SDK_INT > 11) {
			linkLayout.width = menuWidth + (int) ((screenWidth / 3) * 0.22);
		} else {
			linkLayout.width = menuWidth;
		}

		linkArea.setLayoutParams(linkLayout);
		ViewGroup.MarginLayoutParams linkLayout2 = (ViewGroup.MarginLayoutParams) settingArea.getLayoutParams();
		if (Build.VERSION.SDK_INT > 11) {
			linkLayout2.width = menuWidth + (int) ((screenWidth / 3) * 0.22);
		} else {
			linkLayout2.width = menuWidth;
		}

		settingArea.setLayoutParams(linkLayout2);
		// On API 21 and up the user info is loaded once here. Below that, toggleNav reloads it
		// each time the menu opens.
		if (Build.VERSION.SDK_INT >= 21) {
			refreshUserInfo();
		}

	}

	/**
	 * Sizes the play icon to half the screen width and 30% of that in height, e.g. 540 by 162 px
	 * on a 1080 px screen. It then hides the icon, so its click case in onClick cannot fire until
	 * something shows it.
	 */
	private void initPlayButton() {
		int mPlayIcon_width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.5);
		int mPlayIcon_height = (int) ((activity.getResources().getDisplayMetrics().widthPixels * 0.5) * 0.3);
		ViewGroup.MarginLayoutParams layoutPlay = (ViewGroup.MarginLayoutParams) playIcon.getLayoutParams();
		layoutPlay.width = mPlayIcon_width;
		layoutPlay.height = mPlayIcon_height;
		playIcon.setLayoutParams(layoutPlay);
		playIcon.setImageResource(R.drawable.send_red_package_in_navgator);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		simpleDateFormat.format(new Date());
		playIcon.setVisibility(View.GONE);
	}

	/**
	 * Same steps as initViews(Activity), but each lookup goes through rootView.
	 */
	private void initViews(Activity activity, View rootView) {
		screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
		if (Build.VERSION.SDK_INT > 11) {
			menuWidth = (screenWidth / 3) * 2 - (int) (((screenWidth / 3) * 2) * 0.22);
		} else {
			menuWidth = (screenWidth / 3) * 2;
		}
		menuTopMargin = screenHeight / 5;

		avatar = (CircleImageView) rootView.findViewById(R.id.navi_user_avatar);
		userName = (TextView) rootView.findViewById(R.id.navi_user_name);
		userId = (TextView) rootView.findViewById(R.id.navi_user_id);
		wakeTab = (TextView) rootView.findViewById(R.id.nav_start_wake);
		sleepTab = (TextView) rootView.findViewById(R.id.nav_start_sleep);
		buddiesTab = (TextView) rootView.findViewById(R.id.nav_start_buddies);
		voicesTab = (TextView) rootView.findViewById(R.id.nav_start_voices);
		settingIcon = (ImageView) rootView.findViewById(R.id.nav_start_setting);
		settingText = (TextView) rootView.findViewById(R.id.nav_start_setting_tv);
		assistantTab = (TextView) rootView.findViewById(R.id.nav_start_assistant);
		play1Text = (TextView) rootView.findViewById(R.id.nav_start_play1);
		bigBackground = (LinearLayout) rootView.findViewById(R.id.navigator_big_bg);

		playIcon = (ImageView) rootView.findViewById(R.id.nav_start_play);
		avatarNoticeIcon = (ImageView) rootView.findViewById(R.id.navi_user_avatar_notive_iv);
		buddiesIcon = (ImageView) rootView.findViewById(R.id.nav_start_buddies_iv);
		initPlayButton();

		ColorStateList csl = ColorStateList.valueOf(activity.getResources().getColor(R.color.tv_focus_pink_blur_white));
		play1Text.setTextColor(csl);
		int mSettingIcon_marginBottom = new BigDecimal(activity.getResources().getDisplayMetrics().heightPixels * 0.1f).intValue();
		ViewGroup.MarginLayoutParams layoutParams_settingicon = (ViewGroup.MarginLayoutParams) settingIcon.getLayoutParams();
		layoutParams_settingicon.bottomMargin = mSettingIcon_marginBottom;
		settingIcon.setLayoutParams(layoutParams_settingicon);

		int mPlay1_marginBottom = new BigDecimal(activity.getResources().getDisplayMetrics().heightPixels * 0.1f).intValue();
		ViewGroup.MarginLayoutParams layoutParams_play1 = (ViewGroup.MarginLayoutParams) play1Text.getLayoutParams();
		layoutParams_play1.bottomMargin = mPlay1_marginBottom;
		play1Text.setLayoutParams(layoutParams_play1);

		wakeTab.setOnClickListener(this);
		sleepTab.setOnClickListener(this);
		buddiesTab.setOnClickListener(this);
		voicesTab.setOnClickListener(this);
		assistantTab.setOnClickListener(this);
		settingIcon.setOnClickListener(this);
		settingText.setOnClickListener(this);
		avatar.setOnClickListener(this);
		playIcon.setOnClickListener(this);
		play1Text.setOnClickListener(this);

		updateTabStyles(activity);

		hideAnim = AnimationUtils.loadAnimation(activity, R.anim.navigator_hide);
		hideAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

		showAnim = AnimationUtils.loadAnimation(activity, R.anim.navigator_show);

		avatarArea = (LinearLayout) rootView.findViewById(R.id.nav_avatar_area);
		linkArea = (LinearLayout) rootView.findViewById(R.id.nav_link_area);
		settingArea = (RelativeLayout) rootView.findViewById(R.id.nav_setting_area);
		/** 设置宽度 */
		ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) avatarArea.getLayoutParams();
		if (Build.VERSION.SDK_INT > 11) {
			layout.width = menuWidth + (int) ((screenWidth / 3) * 0.26);
		} else {
			layout.width = menuWidth;
		}

		avatarArea.setLayoutParams(layout);
		ViewGroup.MarginLayoutParams linkLayout = (ViewGroup.MarginLayoutParams) linkArea.getLayoutParams();
		if (Build.VERSION.SDK_INT > 11) {
			linkLayout.width = menuWidth + (int) ((screenWidth / 3) * 0.22);
		} else {
			linkLayout.width = menuWidth;
		}

		linkArea.setLayoutParams(linkLayout);
		ViewGroup.MarginLayoutParams linkLayout2 = (ViewGroup.MarginLayoutParams) settingArea.getLayoutParams();
		if (Build.VERSION.SDK_INT > 11) {
			linkLayout2.width = menuWidth + (int) ((screenWidth / 3) * 0.22);
		} else {
			linkLayout2.width = menuWidth;
		}

		settingArea.setLayoutParams(linkLayout2);
		if (Build.VERSION.SDK_INT >= 21) {
			refreshUserInfo();
		}
	} 

	/**
	 * 根据当前的currentPage来更新页面的样式
	 */
	private void updateTabStyles(Activity activity) {
		// Pages 100, 101 and 103 mark the avatar border and name, and 102 marks only the setting
		// icon. Any other code falls to the tab loop, where only a code from 0 to 4 matches a tab;
		// -1 or 104, for example, leaves all five tabs plain.
		if (currentPage == 101 || 100 == currentPage || 103 == currentPage) {
			avatar.borderColor = "#B8E986";
			avatar.invalidate();
			userName.setTextColor(activity.getResources().getColor(R.color.navigator_focus));
			settingIcon.setImageResource(R.drawable.setting_blur);
		} else if (currentPage == 102) {
			settingIcon.setImageResource(R.drawable.setting_focus);
		} else {
			settingIcon.setImageResource(R.drawable.setting_blur);
			avatar.borderColor = "#888888";
			avatar.invalidate();
			userName.setTextColor(0xffffffff);

			Drawable leftDrawable = activity.getResources().getDrawable(R.drawable.navigator_blur_circle);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());

			// Appended in page-code order, so index i is the tab for page i.
			tabViews.add(wakeTab);
			tabViews.add(sleepTab);
			tabViews.add(buddiesTab);
			tabViews.add(voicesTab);
			tabViews.add(assistantTab);

			for (int i = 0; i < tabViews.size(); i++) {
				TextView tab = tabViews.get(i);
				if (currentPage == i) {
					tab.setTextColor(activity.getResources().getColor(R.color.navigator_focus));

					Drawable drawable = activity.getResources().getDrawable(R.drawable.navigator_focus_circle);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					// setCompoundDrawables draws with the drawable's own bounds, which is why
					// setBounds is called first.
					tab.setCompoundDrawables(drawable, null, null, null);
				} else {
					tab.setTextColor(0xffffffff);

					Drawable drawable = activity.getResources().getDrawable(R.drawable.navigator_blur_circle);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tab.setCompoundDrawables(drawable, null, null, null);
				}
			}
		}

	}

	/**
	 * 刷新左侧导航使用者基本信息显示
	 */
	public void refreshUserInfo() {
		Resources resource = activity.getResources();
		// The keys AVATAR, NICKNAME and USERID may be missing. A missing key falls back to the
		// default head icon, the not-logged-in text or an empty id line.
		Map<String, String> userInfoMap = UserInfoUtil.loadUserInfo(activity);
		String avatarUrl = userInfoMap.get("AVATAR");
		if (avatarUrl != null) {
			// The AVATAR value is read as a local file path and decoded here on the calling
			// thread.
			avatar.setImageBitmap(BitmapFactory.decodeFile(avatarUrl));
		} else {
			avatar.setImageResource(R.drawable.head_icon);
		}

		String name = userInfoMap.get("NICKNAME");
		if (name != null) {
			userName.setText(name);
		} else {
			userName.setText(activity.getString(R.string.not_login));
		}
		String user_id = userInfoMap.get("USERID");
		if (user_id != null) {
			userId.setText(resource.getString(R.string.fmid_is) + user_id);
		} else {
			userId.setText("");
		}
	}

	/**
	 * 菜单显示隐藏
	 * 
	 * @param targetPage
	 */
	public void toggleNav(int... targetPage) {
		// Calls less than 700 ms after the last accepted one return at once. With an accepted tap
		// at 1000 ms, a tap at 1500 ms is dropped without updating the time, and one at 1800 ms
		// passes and becomes the new reference. A call that passes here but finds isAnimating set
		// still resets the time.
		if (lastToggleTime == 0) {
			lastToggleTime = System.currentTimeMillis();
		} else {
			long current = System.currentTimeMillis();
			if (current - lastToggleTime < 700) {
				return;
			} else {
				lastToggleTime = current;
			}
		}
		if (!isAnimating) {
			isAnimating = true;
			// Opening ignores any targetPage. The area is shown, fillAfter keeps the animation at
			// its end state, and the task slides the content out to menuWidth.
			if (navHidden) {
				if (Build.VERSION.SDK_INT < 21) {
					refreshUserInfo();// 显示之前更新数据
				}
				leftNavArea.setVisibility(View.VISIBLE);
				avatar.setVisibility(View.VISIBLE);
				showAnim.setFillAfter(true);
				leftNavArea.startAnimation(showAnim);

				// 左右滑动动画
				new NavAnimTask().execute(menuWidth, menuTopMargin);
				// Set now, while navHidden flips only in onPostExecute after the slide.
				isMenuOpen = true;
			} else {
				// The task treats a third parameter as the target page. Without it, the content
				// slides back and onPostExecute does no page switch.
				if (targetPage.length == 0) {
					new NavAnimTask().execute(0, 0);
				} else {
					new NavAnimTask().execute(0, 0, targetPage[0]);
				}
				isMenuOpen = false;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Most entries act only when the menu is open. The two play entries call toggleNav even
		// when the menu is closed, which then just opens it and drops their target.
		switch (v.getId()) {
		case R.id.navi_user_avatar:
			refreshBadges(activity);
			if (!navHidden) {
				Map<String, String> userInfoMap = UserInfoUtil.loadUserInfo(activity);
				String user_id = userInfoMap.get("USERID");
				if (user_id == null) {
					this.toggleNav(101);
				} else {
					this.toggleNav(101);
				}
			}
			break;
		case R.id.nav_start_wake:
			refreshBadges(activity);
			if (!navHidden) {
				this.toggleNav(0);
			}
			break;
		case R.id.nav_start_sleep:
			refreshBadges(activity);

			if (!navHidden) {
				this.toggleNav(1);
			}
			break;
		case R.id.nav_start_buddies:
			refreshBadges(activity);

			if (!navHidden) {
				Map<String, String> userInfoMap = UserInfoUtil.loadUserInfo(activity);
				String user_id = userInfoMap.get("USERID");
				if (user_id == null) {
					// With no stored user id, the menu stays open, the tip layout is shown, and a
					// runnable built with this navigator is posted for one second later; nothing
					// is toggled.
					loginTipLayout.setVisibility(View.VISIBLE);
					handler.postDelayed(new HideViewRunnable(this), 1000);
				} else {
					NoticeMessageProcessor noticeProcessor = (NoticeMessageProcessor) ProviderFactory.getProvider(ProviderFactory.TYPE_DEFAULT);
					// With a user id, the TYPE_COMMON flag is updated before closing toward page
					// 2.
					noticeProcessor.updateInstructFlag(activity, ProviderFactory.TYPE_COMMON, true);
					this.toggleNav(2);
				}
			}
			break;
		case R.id.nav_start_voices:
			refreshBadges(activity);

			if (!navHidden) {
				Map<String, String> userInfoMap = UserInfoUtil.loadUserInfo(activity);
				String user_id = userInfoMap.get("USERID");
				if (user_id == null) {
					loginTipLayout.setVisibility(View.VISIBLE);
					handler.postDelayed(new HideLoadingRunnable(this), 1000);
				} else {
					this.toggleNav(3);
				}
			}
			break;
		case R.id.nav_start_assistant:
			refreshBadges(activity);
			if (!navHidden) {
				this.toggleNav(4);
			}
			break;
		case R.id.nav_start_play:
			this.toggleNav(106);

			break;
		case R.id.nav_start_setting:
		case R.id.nav_start_setting_tv:
			refreshBadges(activity);
			if (!navHidden) {
				this.toggleNav(102);
			}
			break;
		case R.id.nav_start_play1:
			this.toggleNav(105);
			break;
		}
	}

	// 是否需要监听当前tab的点击事件

	public interface NavListener {
		// 当前tab被点击
		void onCurrentTapped();
	}

	/**
	 * Holds a single listener, and a later call replaces it.
	 */
	public void setListener(NavListener listener) {
		this.listener = listener;
	}

	/**
	 * 刷新各个标签上的数字标记
	 * 
	 * @param context
	 */
	public void refreshBadges(Context context) {
		// Reads the TYPE_RING and TYPE_COMMON counts from the default provider, cast to
		// NoticeMessageProcessor. It needs the badge views, so it runs after initViews.
		NoticeMessageProcessor noticeProcessor = (NoticeMessageProcessor) ProviderFactory.getProvider(ProviderFactory.TYPE_DEFAULT);

		if (noticeProcessor.getInstructFlag(context, ProviderFactory.TYPE_RING) > 0) {
			avatarNoticeIcon.setVisibility(View.GONE);
		} else {
			avatarNoticeIcon.setVisibility(View.GONE);
		}
		if (noticeProcessor.getInstructFlag(context, ProviderFactory.TYPE_COMMON) > 0) {
			buddiesIcon.setVisibility(View.GONE);
		} else {
			buddiesIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Parameters are boxed Integers: horizontal target, vertical target and an optional target
	 * page. doInBackground sleeps between steps off the UI thread, onProgressUpdate applies each
	 * step to contentView, and onPostExecute ends the toggle.
	 */
	class NavAnimTask extends AsyncTask<Object, Object, Object> {
		final LeftNavigator navigator = LeftNavigator.this;

		private NavAnimTask() {
		}

		@Override
		protected Object doInBackground(Object... params) {
			if (navHidden) {
				// Integer division drops remainders: a menuWidth of 562 gives steps of 70, so the
				// content ends at 560. Scale falls from 1.0 to 0.79 over the eight steps, with
				// about 144 ms of sleep in all.
				int dx = (Integer) params[0] / 8;
				int dy = (Integer) params[1] / 8;
				int sumx = 0;
				int sumy = 0;
				for (int i = 0; i < 8; i++) {
					sumx += dx;
					sumy += dy;
					try {
						float scale = 1.0f - (0.03f * i);
						publishProgress(sumx, sumy, scale);
						Thread.sleep(18);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} else {
				// Closing slides only when there is no target or the target is the page already
				// shown. For any other target, the content is not moved back, because
				// onPostExecute replaces the activity.
				if (params.length < 3 || (Integer) params[2] == currentPage) {
					// Starts from the full menuWidth, not the 560 reached when opening. With 562,
					// the eighth step stops at 2, while scale climbs from 0.78 to 0.99.
					int dx = menuWidth / 8;
					int dy = menuTopMargin / 8;
					int sumx = menuWidth;
					int sumy = menuTopMargin;
					for (int i = 0; i < 8; i++) {
						sumx -= dx;
						sumy -= dy;
						try {
							float scale = 0.78f + (0.03f * i);
							publishProgress(sumx, sumy, scale);
							Thread.sleep(18);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					// Catches the remainder of the integer steps. For 562 the last step leaves
					// sumx at 2, so a final step at 0 and full scale snaps the content back.
					if (sumx != 0 || sumy != 0) {
						publishProgress(0, 0, 1.0f);
					}
				}
			}

			// Only a three-argument call yields a page, and onPostExecute skips all navigation for
			// null.
			Object targetPage = params.length == 3 ? params[2] : null;
			return targetPage;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// publishProgress was given two ints and a float, which arrive boxed as Integer and
			// Float, so these casts match.
			int x = (Integer) values[0];
			int y = (Integer) values[1];
			float scale = (Float) values[2];
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
			lp.leftMargin = x;
			// Setting rightMargin to the negative of leftMargin shifts the content right by x
			// without narrowing it.
			lp.rightMargin = -lp.leftMargin;
			contentView.setLayoutParams(lp);
			// setScaleX and setScaleY exist only from API 11, hence the level check.
			if (Build.VERSION.SDK_INT > 11) {
				if (navHidden) {
					contentView.setScaleY(scale);
					contentView.setScaleX(scale);
				} else {
					contentView.setScaleY(scale);
					contentView.setScaleX(scale);
				}
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread after the last step. Flipping navHidden here is what makes the
			// next toggle slide the other way.
			isAnimating = false;
			navHidden = !navHidden;
			if (result != null) {
				int resultPage = (Integer) result;

				switch (resultPage) {
				// The wake page is reached through an implicit action intent. The current activity
				// is finished unless it is the sleep page (1), which is left underneath. Choosing
				// page 0 again casts the activity to MainActivity, so that case requires a
				// MainActivity host; it posts a refresh task to its handler after 350 ms.
				case 0:
					if (currentPage != resultPage) {
						Intent intent = new Intent();
						intent.setAction("com.zenvator.fmclock.action.WAKE_PAGE");
						intent.putExtra("forceDispath", true);
						activity.startActivity(intent);
						// 如果pre page 是准备睡觉页面的话，不在它的顶部直接跳转
						if (currentPage != 1) {
							activity.finish();
							activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
						}
					} else {
						((MainActivity) activity).handler.postDelayed(new RefreshFragmentTask(this), 350);
					}
					break;
				// The sleep page targets MainActivity explicitly, and the current activity stays
				// underneath when it is the wake page (0). Choosing page 1 again posts a delayed
				// refresh task the same way.
				case 1:
					if (currentPage != resultPage) {
						Intent intent = new Intent(activity, MainActivity.class);
						intent.setAction("com.zenvator.fmclock.action.SLEEP_PAGE");
						intent.putExtra("forceDispath", true);
						activity.startActivity(intent);
						// 如果pre page 是起床页面
						if (currentPage != 0) {
							activity.finish();
							activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
						}
					} else {
						((MainActivity) activity).handler.postDelayed(new DelayedRefreshFragmentTask(this), 350);
					}
					break;
				// Pages 2 and 3 check the stored user id again, and without one nothing opens.
				case 2:
					if (currentPage != resultPage) {
						Map<String, String> userInfoMap = UserInfoUtil.loadUserInfo(activity);
						String user_id = userInfoMap.get("USERID");
						if (user_id != null) {
							Intent intent = new Intent(activity, BedFriendBuddyListActivity.class);
							activity.startActivity(intent);
							activity.finish();
							activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
						}
					}
					break;
				case 3:
					if (currentPage != resultPage) {
						Map<String, String> userInfoMap = UserInfoUtil.loadUserInfo(activity);
						String user_id = userInfoMap.get("USERID");
						if (user_id != null) {
							Intent intent = new Intent(activity, BedFriendVoiceMessageListActivity.class);
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
							activity.finish();
						}
					}

					break;
				case 4:
					if (currentPage != resultPage) {
						Intent intent = new Intent(activity, BedFriendAssistantTodoHistoryActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
						activity.finish();

					}
					break;
				// Skipped both on page 100 itself and when coming from page 101.
				case 100:
					if (currentPage != resultPage && (currentPage != 101 || resultPage != 100)) {
						Intent intent = new Intent(activity, BedFriendUserInfoActivity6.class);
						intent.putExtra("flag", 2);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
						activity.finish();
					}
					break;
				case 101:
					if (currentPage != resultPage) {
						Intent intent = new Intent(activity, BedFriendUserInfoActivity6.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
						activity.finish();
					}
					break;
				case 102:
					if (currentPage != resultPage) {
						Intent intent = new Intent(activity, SettingsActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
						activity.finish();
					}
					break;
				case 103:
					if (currentPage != resultPage) {
						Intent intent = new Intent(activity, BedFriendMainActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
						activity.finish();
					}
					break;
				// Pages 104 to 106 start the new screen on top without finishing this activity.
				// navHidden is flipped back and isMenuOpen follows it, so the menu counts as open
				// again. This matches the content, which stays shifted because the closing slide
				// did not run.
				case 104:
					if (currentPage != resultPage) {
						navHidden = !navHidden;
						isMenuOpen = navHidden ? false : true;
						Intent intent = new Intent(activity, PlayEndShowTodayActivity.class);
						intent.putExtra("flag", 0);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
					}
					break;
				case 105:// 听听你的旅途
					if (currentPage != resultPage) {
						navHidden = !navHidden;
						isMenuOpen = navHidden ? false : true;
						Intent intent = new Intent(activity, ListenUrTravelActivity.class);
						intent.putExtra("flag", 0);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
					}

					break;
				case 106:// 大红包
					if (currentPage != resultPage) {
						navHidden = !navHidden;
						isMenuOpen = !navHidden ? true : false;
						Intent intent = new Intent(activity, HongBaoActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
					}
					break;
				}

				// Runs after the switch, so choosing page 0 or 1 again both schedules its refresh
				// and notifies the listener.
				if (currentPage == resultPage) {
					if (listener != null) {
						listener.onCurrentTapped();
					}
				}
			}
		}

	}

}
