package com.zenvator.fmclock.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens an ad page's link in the in-app web page screen.
 */
class AdImageClickListener implements View.OnClickListener {

	final IndexAdBgActivity activity;
	private final String url;

	AdImageClickListener(IndexAdBgActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, BroadMsgViewActivity.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}
}
