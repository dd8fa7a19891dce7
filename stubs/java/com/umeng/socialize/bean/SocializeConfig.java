// Part of the stand-in for the Umeng social SDK (old 4.x API), which no registry serves: a
// service's settings (the platforms of the share panel, SSO handlers by request code, app
// platforms with their links), kept as given.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
	private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();
	private final Map<SHARE_MEDIA, String> appPlatformUrls = new HashMap<SHARE_MEDIA, String>();

	public void setPlatforms(SHARE_MEDIA... list) {
		platforms.clear();
		platforms.addAll(Arrays.asList(list));
	}

	public void removePlatform(SHARE_MEDIA... list) {
		platforms.removeAll(Arrays.asList(list));
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.getRequestCode(), handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}

	/** Adds platform to the panel and keeps its link; flag has no meaning here. */
	public void supportAppPlatform(Activity activity, SHARE_MEDIA platform, String targetUrl, boolean flag) {
		if (!platforms.contains(platform)) {
			platforms.add(platform);
		}
		appPlatformUrls.put(platform, targetUrl);
	}

	/** The platform the share panel opens for: the first one set, or null. */
	public SHARE_MEDIA firstPlatform() {
		return platforms.isEmpty() ? null : platforms.get(0);
	}
}
