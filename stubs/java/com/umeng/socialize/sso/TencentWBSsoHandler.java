// Part of the stand-in for the Umeng social SDK (old 4.x API), which no registry serves: the
// Tencent Weibo handler.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class TencentWBSsoHandler extends UMSsoHandler {

	public TencentWBSsoHandler() {
		super(SHARE_MEDIA.TENCENT, null, null);
	}
}
