/*
 * WebChromeClient tied to the broadcast message activity; it keeps that activity but overrides no
 * callback.
 */
package com.zenvator.fmclock.activity;

import android.webkit.WebChromeClient;

class BroadMsgChromeClient extends WebChromeClient {
	final BroadMsgViewActivity activity;

	BroadMsgChromeClient(BroadMsgViewActivity activity) {
		this.activity = activity;
	}
}
