// Part of the stand-in for the Umeng social SDK (old 4.x API), which no registry serves: the
// listeners the app implements.
package com.umeng.socialize.controller.listener;

import java.util.Map;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;

public class SocializeListeners {

	public interface SnsPostListener {
		void onStart();

		/** status 200 means the content was handed on. */
		void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity);
	}

	public interface UMAuthListener {
		void onStart(SHARE_MEDIA platform);

		/** value holds "uid" and "openid". */
		void onComplete(Bundle value, SHARE_MEDIA platform);

		void onError(SocializeException e, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}

	public interface UMDataListener {
		void onStart();

		/** status 200 with info holding "uid" means success. */
		void onComplete(int status, Map<String, Object> info);
	}
}
