// Part of the stand-in for the WeChat SDK (old com.tencent.mm.sdk package), which no registry
// serves.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();
}
