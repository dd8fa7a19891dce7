// Stand-in for the WeChat SDK's factory (old com.tencent.mm.sdk package), which no registry
// serves: the API object answers from the PackageManager whether WeChat (com.tencent.mm) is
// installed; an installed WeChat counts as supporting the API.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return isWXAppInstalled();
			}
		};
	}
}
