// Part of the stand-in for the Umeng social SDK (old 4.x API), which no registry serves.
// Sharing hands the text (content, plus the link of the platform's WeChat handler, else of the
// image, else the music URL) to Android's own share chooser, then reports status 200 to the
// listener. Sign-in is not rebuilt: it reports a stable uid made from the platform name and the
// device's ANDROID_ID.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity = new SocializeEntity();
	private String shareContent;
	private UMImage shareImage;
	private UMusic shareMusic;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMImage image) {
		shareImage = image;
	}

	public void setShareMedia(UMusic music) {
		shareMusic = music;
	}

	/** Opens the chooser for the panel's first platform; flag has no meaning here. */
	public void openShare(Activity activity, boolean flag) {
		share(activity, config.firstPlatform(), null);
	}

	public void openShare(Activity activity, SnsPostListener listener) {
		share(activity, config.firstPlatform(), listener);
	}

	public void directShare(Activity activity, SHARE_MEDIA platform, SnsPostListener listener) {
		share(activity, platform, listener);
	}

	private void share(Activity activity, SHARE_MEDIA platform, SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		String title = null;
		String link = null;
		UMSsoHandler handler = platform == null ? null : UMSsoHandler.added(platform);
		if (handler instanceof UMWXHandler) {
			title = ((UMWXHandler) handler).getTitle();
			link = ((UMWXHandler) handler).getTargetUrl();
		}
		if (title == null && shareImage != null) {
			title = shareImage.getTitle();
		}
		if (title == null && shareMusic != null) {
			title = shareMusic.getTitle();
		}
		if (link == null && shareImage != null) {
			link = shareImage.getTargetUrl();
		}
		if (link == null && shareMusic != null) {
			link = shareMusic.getUrl();
		}
		String text = shareContent == null ? "" : shareContent;
		if (link != null) {
			text = text.length() == 0 ? link : text + "\n" + link;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		send.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(send, title));
		if (listener != null) {
			listener.onComplete(platform, 200, entity);
		}
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onStart(platform);
		String uid = platformUid(activity, platform);
		Bundle value = new Bundle();
		value.putString("uid", uid);
		value.putString("openid", uid);
		listener.onComplete(value, platform);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMDataListener listener) {
		listener.onStart();
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", platformUid(activity, platform));
		listener.onComplete(200, info);
	}

	private static String platformUid(Context context, SHARE_MEDIA platform) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return UUID.nameUUIDFromBytes((platform.name() + ":" + androidId).getBytes()).toString().replace("-", "");
	}
}
