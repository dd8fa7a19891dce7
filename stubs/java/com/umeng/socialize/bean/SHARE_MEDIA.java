// Part of the stand-in for the Umeng social SDK (old 4.x API), which no registry serves: the
// platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, TENCENT, RENREN, DOUBAN, SMS, EMAIL
}
