// Part of the stand-in for the Umeng social SDK (old 4.x API), which no registry serves: the base
// of the platform handlers. A handler keeps what it is given (app id and key, the last authorize
// result); addToSocialSDK makes it the handler of its platform for sharing.
package com.umeng.socialize.sso;

import java.util.HashMap;
import java.util.Map;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class UMSsoHandler {

	private static final Map<SHARE_MEDIA, UMSsoHandler> added = new HashMap<SHARE_MEDIA, UMSsoHandler>();

	protected SHARE_MEDIA platform;
	protected final String appId;
	protected final String appKey;
	private int resultCode;
	private Intent resultData;

	protected UMSsoHandler(SHARE_MEDIA platform, String appId, String appKey) {
		this.platform = platform;
		this.appId = appId;
		this.appKey = appKey;
	}

	/** The request code of this platform's authorize screen. */
	public int getRequestCode() {
		return 5650 + platform.ordinal();
	}

	public void addToSocialSDK() {
		synchronized (added) {
			added.put(platform, this);
		}
	}

	/** The handler last added for platform, or null. */
	public static UMSsoHandler added(SHARE_MEDIA platform) {
		synchronized (added) {
			return added.get(platform);
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		this.resultCode = resultCode;
		this.resultData = data;
	}
}
