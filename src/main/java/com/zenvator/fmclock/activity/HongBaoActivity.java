/*
 * Full-window red-packet popup with a close button and two share buttons. Tapping the outer
 * background or the close icon finishes the activity. Each share icon logs the shareRedBag
 * analytics event and passes the same intro link, music link and icon to
 * ShareHelper.directShareAll; the two differ only in message text and target, WEIXIN or
 * WEIXIN_CIRCLE.
 */
package com.zenvator.fmclock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvator.fmclock.ActionNames;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.common_data_process.share.ShareHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class HongBaoActivity extends Activity implements OnClickListener {

	ImageView closeIcon, shareWeixinIcon, shareMomentIcon;
	LinearLayout allBgLayout;
	LinearLayout showBgLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so the layout is placed in a window as large as the screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setContentView(R.layout.activity_fahongbao);
		bindViews();
		
		
		
	}
	
	private void bindViews() {
		allBgLayout = ((LinearLayout)findViewById(R.id.all_bg));
		showBgLayout = ((LinearLayout)findViewById(R.id.show_bg));
		closeIcon = ((ImageView)findViewById(R.id.colose_ico));
		shareWeixinIcon = ((ImageView)findViewById(R.id.share_weixin_iv));
		shareMomentIcon = ((ImageView)findViewById(R.id.share_moment_iv));
		
		closeIcon.setOnClickListener(this);
		shareWeixinIcon.setOnClickListener(this);
		shareMomentIcon.setOnClickListener(this);
		allBgLayout.setOnClickListener(this);
		// showBgLayout gets a listener but has no case in onClick. Taps on the inner panel are
		// therefore consumed there and do nothing, instead of reaching all_bg and closing the
		// popup.
		showBgLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Falls through: the background and the close icon both close the popup.
		case R.id.all_bg:
		case R.id.colose_ico:
			this.finish();
			break;
		case R.id.share_weixin_iv:
			String url = ServerUrls.redBagIntroUrl;
			MobclickAgent.onEvent(this, ActionNames.shareRedBag);
			shareRedPacket("起了床的，快来领哦  ", "过年好运红包不容错过，不然还得苦逼等一年...", R.drawable.xinian_ico, SHARE_MEDIA.WEIXIN, url, ServerUrls.redBagMusicUrl);
			break;
		case R.id.share_moment_iv:
			String usl = ServerUrls.redBagIntroUrl;
			MobclickAgent.onEvent(this, ActionNames.shareRedBag);
			shareRedPacket("给大家发红包咯！！！路过不要错过，错过再等一年！ ", "过年发红包咯！！！走过路过不要错过，错过再等一年！", R.drawable.xinian_ico, SHARE_MEDIA.WEIXIN_CIRCLE, usl, ServerUrls.redBagMusicUrl);
			break;

		default:
			break;
		}
	}
	

	private void shareRedPacket(String msgTitle, String msgText,
			int resId, SHARE_MEDIA mDisPlayType, String shareUrl, String musicUrl) {
		// shareUrl is passed twice, in two different argument positions of directShareAll; the
		// title strings passed here are the same for both targets.
		new ShareHelper().directShareAll(resId,  "分享", shareUrl, musicUrl, "起床20分", shareUrl, msgText, msgTitle,  this, mDisPlayType);
	}
	
}
