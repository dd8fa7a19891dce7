/*
 * Receives the result of the share panel opened by shareWeixinLink and passes it on to the owning
 * ShareHelper's callback, if one is set.
 */
package com.zenvator.fmclock.common_data_process.share;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

class OuterShareListener implements SocializeListeners.SnsPostListener {
	final ShareHelper owner;

	OuterShareListener(ShareHelper owner) {
		this.owner = owner;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int eCode,
			SocializeEntity entity) {
		// The start event is ignored, and only completion is forwarded, with the same platform,
		// status code and entity unchanged.
		if (owner.callback != null) {
			owner.callback.onShareComplete(platform, eCode, entity);
		}
	}
}
