// Part of the stand-in for the Umeng social SDK (old 4.x API), which no registry serves: the Sina
// Weibo handler.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
		super(SHARE_MEDIA.SINA, null, null);
	}
}
