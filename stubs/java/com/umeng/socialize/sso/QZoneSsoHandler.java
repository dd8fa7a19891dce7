// Part of the stand-in for the Umeng social SDK (old 4.x API), which no registry serves: the
// QZone handler.
package com.umeng.socialize.sso;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Context context, String appId, String appKey) {
		super(SHARE_MEDIA.QZONE, appId, appKey);
	}
}
