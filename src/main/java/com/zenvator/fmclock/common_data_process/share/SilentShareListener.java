/*
 * Share listener that discards both the start and completion events, used by directShareAll so
 * that its result never reaches the helper's callback.
 */
package com.zenvator.fmclock.common_data_process.share;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

class SilentShareListener implements SocializeListeners.SnsPostListener {
	final ShareHelper owner;
	SilentShareListener(ShareHelper owner) {
		this.owner = owner;
	}
	@Override
	public void onStart() {
	}
	@Override
	public void onComplete(SHARE_MEDIA platform, int eCode,
			SocializeEntity entity) {
	}

}
