/*
 * Refetches the member type list on the thread that runs it and replaces
 * MemberTypeCache.cachedTypes. The rand timestamp makes each request URL distinct.
 */
package com.zenvator.fmclock.service;

import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.util.AppConfig;
import com.zenvator.fmclock.util.HttpUtil;

import java.util.Date;

class MemberTypeLoader implements Runnable {
	@Override
	public void run() {
		String content = HttpUtil.httpGet(ServerUrls.baseUrl + "member/type.jsp?openid=" + AppConfig.openId + "&rand=" + new Date().getTime(), "UTF-8");
		MemberTypeCache.cachedTypes = MemberTypeCache.parseTypes(content);
	}
}
