/*
 * Fetches the programme menu from the server, replaces the stored programme table with the parsed
 * items, and then stores the local-music entry.
 */
package com.zenvator.fmclock.util;

import android.content.Context;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.ServerUrls;
import com.zenvator.fmclock.content.ContentDao;
import com.zenvator.fmclock.content.ContentInfo;

import org.json.JSONArray;

/**
 * 节目列表: 从服务器取节目树 (ContentInfo.parseItems 的格式), 存入节目表; 本机音乐的入口一并存入.
 * 取不到时节目表保持原样.
 */
public class ContentLoader {

	public static void loadContents(Context context) {
		try {
			String content = HttpUtil.httpGet(ServerUrls.baseUrl + "content/menu.jsp", "UTF-8");
			if (content != null) {
				ContentDao.replaceAll(context, ContentInfo.parseItems(new JSONArray(content)));
			}
			// This runs even when the server returned nothing, but an exception while fetching or
			// parsing skips it.
			ContentDao.insertOrReplace(context, ContentInfo.createLocalMusicContent(context));
		} catch (Exception e) {
			DebugLog.log(null, "节目列表加载失败 " + e, ContentLoader.class);
		}
	}
}
