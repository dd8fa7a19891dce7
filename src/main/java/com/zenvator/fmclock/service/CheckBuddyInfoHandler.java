/*
 * Passes a buddy list carried in msg.obj to the service's listener on the handler's thread, and
 * drops the message when the list or the listener is null.
 */
package com.zenvator.fmclock.service;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

class CheckBuddyInfoHandler extends Handler {
	final CheckBuddyInfoService service;
	CheckBuddyInfoHandler(CheckBuddyInfoService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		ArrayList ret = (ArrayList) msg.obj;
		if (ret != null && this.service.listener != null)
			this.service.listener.onBuddyListReceived(ret);
	}
}
