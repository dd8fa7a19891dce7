/*
 * Makes every link the page follows load inside the same WebView, instead of being handed off to
 * another app.
 */
package com.zenvator.fmclock.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class BroadMsgWebViewClient extends WebViewClient {
	final BroadMsgViewActivity activity;

	BroadMsgWebViewClient(BroadMsgViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// Returning true tells WebView the URL was handled here, so it does not start a load of
		// its own as well.
		return true;
	}
}
