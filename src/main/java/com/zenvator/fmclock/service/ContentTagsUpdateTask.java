/*
 * Posts an empty form to the given URL and, when a body comes back, passes it to TagStore.saveTags
 * with the service as context. After success or a caught exception, the task reports completion
 * through endRun.
 */
package com.zenvator.fmclock.service;

import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.db.content_tags.TagStore;
import com.zenvator.fmclock.util.HttpUtil;

class ContentTagsUpdateTask implements Runnable {
	final CommonHttpService service;
	private final String url;
	ContentTagsUpdateTask(CommonHttpService service, String url) {
		this.service = service;
		this.url = url;
	}

	@Override
	public void run() {
		try {
			DebugLog.log(null, "准备更新内容标签", this.getClass());
			String data = HttpUtil.httpPostForm(this.url,"");
			if (data != null) {
				// This local named service shadows the field, so this.service is needed below to
				// reach the CommonHttpService.
				TagStore service = new TagStore();
				service.saveTags(data, this.service);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.service.endRun();
	}
}
