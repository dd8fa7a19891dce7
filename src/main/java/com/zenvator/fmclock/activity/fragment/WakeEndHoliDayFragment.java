/*
 * Holiday wake-up screen with a close button and two WeChat share buttons. The close button
 * finishes the activity with a slide transition. Both share buttons send the same red-envelope
 * image and links, either to a WeChat friend or to Moments, and Moments gets its own title and
 * text. Sharing goes through shareToWechat, which checks that WeChat is available before calling
 * ShareHelper.
 */
package com.zenvator.fmclock.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvator.fmclock.ActionNames;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.common_data_process.share.ShareHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class WakeEndHoliDayFragment extends Fragment implements View.OnClickListener {

	private ImageView closeButton;

	private ImageView weixinButton;

	private ImageView momentButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.play_end_show_success_holiday_fragment, container, false);
		initViews(view);
		return view;
	}

	private void initViews(View fragmentView) {
		closeButton = (ImageView) fragmentView.findViewById(R.id.wake_up_success_colose_spring);

		closeButton.setOnClickListener(this);

		weixinButton = (ImageView) fragmentView.findViewById(R.id.wake_up_success_share_weixin_spring);

		weixinButton.setOnClickListener(this);

		momentButton = (ImageView) fragmentView.findViewById(R.id.wake_up_success_share_moment_spring);

		momentButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Defaults shared by both share buttons. Only the Moments branch replaces the title and
		// text, and the close branch ignores all of them.
		String shareIntroUrl;
		String shareTitle = "起了床的，快来领哦  ";

		String shareContent = "过年好运红包不容错过，不然还得苦逼等一年...";

		String shareImageUrl = ServerUrls.redBagMusicUrl;
		int imageId = R.drawable.xinian_ico;
		shareIntroUrl = ServerUrls.redBagIntroUrl;
		switch (v.getId()) {
		case R.id.wake_up_success_colose_spring:
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		case R.id.wake_up_success_share_weixin_spring:

			MobclickAgent.onEvent(getActivity(), ActionNames.shareRedBag);

			shareToWechat(shareTitle, shareContent, imageId, SHARE_MEDIA.WEIXIN, shareIntroUrl, shareImageUrl);

			break;
		case R.id.wake_up_success_share_moment_spring:
			// Moments gets different wording, but the image, icon and links stay the same as the
			// friend share.
			shareTitle = "给大家发红包咯！！！路过不要错过，错过再等一年！ ";
			shareContent = "过年发红包咯！！！走过路过不要错过，错过再等一年！";

			MobclickAgent.onEvent(getActivity(), ActionNames.shareRedBag);

			shareToWechat(shareTitle, shareContent, imageId, SHARE_MEDIA.WEIXIN_CIRCLE, shareIntroUrl, shareImageUrl);
			break;
		}
	}

	/**
	 * If WeChat is not available, only a toast is shown. Otherwise the red-envelope intro URL
	 * fills both link slots of directShareAll, and the chosen SHARE_MEDIA picks a friend share or
	 * a Moments share.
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
