/*
 * Screen shown after a wake-up on day 1 or day 21. It reads the day count from the hosting
 * activity's intent and picks the matching full-screen background. The close button finishes the
 * activity with a slide transition. The two share buttons send a WeChat friend share or a Moments
 * share, and the title, text, icon and image URL depend on the button and on whether the count is
 * 21. Both shares go through shareToWechat, which checks that WeChat is available first.
 */
package com.zenvator.fmclock.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvator.fmclock.ActionNames;
import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.common_data_process.end_alarm_play.EndPlayTellHowToShow;
import com.zenvator.fmclock.common_data_process.share.ShareHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class WakeEndDate1OrDate21Fragment extends Fragment implements View.OnClickListener {

	private ImageView closeButton;

	private ImageView weixinButton;

	private ImageView momentButton;

	private RelativeLayout bigBackground;

	private int dayCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.play_end_show_success_data1_fragment, container, false);
		// Defaults to 1 when the intent has no DAYS_KEY extra, so the day-1 background and texts
		// are used.
		dayCount = getActivity().getIntent().getIntExtra(EndPlayTellHowToShow.DAYS_KEY, 1);
		initViews(view);
		return view;
	}

	private void initViews(View fragmentView) {
		closeButton = (ImageView) fragmentView.findViewById(R.id.wake_up_success_colose_date1);

		closeButton.setOnClickListener(this);

		weixinButton = (ImageView) fragmentView.findViewById(R.id.wake_up_success_share_weixin_date1);

		weixinButton.setOnClickListener(this);

		momentButton = (ImageView) fragmentView.findViewById(R.id.wake_up_success_share_moment_date1);

		momentButton.setOnClickListener(this);

		bigBackground = (RelativeLayout) fragmentView.findViewById(R.id.show_big_bg);

		DebugLog.log(null, "传过来的起床天数 " + dayCount, getClass());

		// Only 1 and 21 set a background here; any other count keeps whatever the layout defines.
		if (dayCount == 1) {
			bigBackground.setBackgroundResource(R.drawable.wake_up_success_date_1);
		} else if (dayCount == 21) {

			bigBackground.setBackgroundResource(R.drawable.wake_up_success_date_21);
		}

	}

	@Override
	public void onClick(View v) {

		// These day-1 values are defaults that the share branches may replace. The close branch
		// ignores them.
		String shareTitle = "邀你加入起床协会 ";
		String shareContent = "一个光荣的组织，帮你甩掉被窝君，迎娶白富wifi眉...";
		String shareImageUrl = ServerUrls.day1MusicUrl;
		String shareIntroUrl = ServerUrls.appStoreUrl;
		int imageId = R.drawable.youweiqingnian_day_1;
		switch (v.getId()) {
		case R.id.wake_up_success_colose_date1:
			getActivity().finish();
			// Called right after finish so the closing activity uses the left_in/right_out slide
			// instead of the default transition.
			getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		case R.id.wake_up_success_share_weixin_date1:

			// On day 21 the title, text, icon and image URL are replaced, while the intro link
			// stays the app store URL.
			if (dayCount == 21) {

				shareTitle = "有为青年，你有吗？  ";
				shareContent = "光荣的起床协会公平公正地授予了我...";
				imageId = R.drawable.youweiqinnian_ico;
				shareImageUrl = ServerUrls.day21MusicUrl;

			}
			MobclickAgent.onEvent(getActivity(), ActionNames.shareGetUpBed);

			shareToWechat(shareTitle, shareContent, imageId, SHARE_MEDIA.WEIXIN, shareIntroUrl, shareImageUrl);

			break;
		case R.id.wake_up_success_share_moment_date1:
			// Moments always gets its own day-1 wording, and day 21 then replaces it again along
			// with the icon and image URL.
			shareTitle = "我正式加入起床协会！起床协会立志帮助大家轻松起床，从此赖床不再痛苦！";
			shareContent = "起床协会立志帮助大家轻松起床，从此赖床不再痛苦！";

			if (dayCount == 21) {

				shareTitle = "起床协会嘉奖令：起床协会给我颁发了“有为青年”的荣誉称号！";
				shareContent = "起床协会给我颁发了“有为青年”的荣誉称号！";
				imageId = R.drawable.youweiqinnian_ico;
				shareImageUrl = ServerUrls.day21MusicUrl;

			}
			MobclickAgent.onEvent(getActivity(), ActionNames.shareGetUpBed);

			shareToWechat(shareTitle, shareContent, imageId, SHARE_MEDIA.WEIXIN_CIRCLE, shareIntroUrl, shareImageUrl);
			break;
		}
	}

	/**
	 * If WeChat is not available, only a toast is shown. Otherwise directShareAll receives
	 * appStoreUrl in two argument slots, the musicUrl, fixed label strings and the chosen
	 * SHARE_MEDIA target.
	 */
	private void shareToWechat(String shareTitle, String shareContent, int imageId, SHARE_MEDIA weixin, String appStoreUrl,
			String musicUrl) {
		if (!ShareHelper.isWeixinAvailable(getActivity())) {
			Toast.makeText(getActivity(), R.string.not_wechat_conn_fail, Toast.LENGTH_SHORT).show();
		} else {
			ShareHelper shareHelper = new ShareHelper();
			shareHelper.directShareAll(imageId, "分享", appStoreUrl, musicUrl, "起床20分", appStoreUrl, shareContent, shareTitle, getActivity(),
					weixin);

		}
	}

}
