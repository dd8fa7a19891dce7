/*
 * Reports the outcome of a share started with directShareWeixinLink, forwarding each completion to
 * the owning ShareHelper's callback.
 */
package com.zenvator.fmclock.common_data_process.share;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

class DirectShareListener implements SocializeListeners.SnsPostListener {
	final ShareHelper owner;

	DirectShareListener(ShareHelper owner) {
		this.owner = owner;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int eCode,
			SocializeEntity entity) {
		// The field is read when the share finishes, so whichever callback is set at that moment
		// gets the result; null means nothing is reported.
		if (owner.callback != null) {
			owner.callback.onShareComplete(platform, eCode, entity);
		}
	}
}
