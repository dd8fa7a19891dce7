/*
 * Handler that unpacks the map in msg.obj and passes the view under key "v" and the context under
 * key "ctx" to the fragment's handleViewContext.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.Map;

final class WakeHandler extends Handler {
	final WakeFragment fragment;

	WakeHandler(WakeFragment fragment) {
		this.fragment = fragment;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	public void handleMessage(Message msg) {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		fragment.handleViewContext((View) map.get("v"), (Context) map.get("ctx"));
	}
}
