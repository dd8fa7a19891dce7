/*
 * Sets up sharing through one static social service that every ShareHelper and every call uses.
 * Each share method builds its media (an image, or an image plus music with that image as
 * thumbnail) and registers the Weixin chat and circle handlers, plus Tencent Weibo, QZone or QQ
 * handlers where needed. It then resets the platform list with removePlatform and setPlatforms,
 * sets the text and media, and either opens the chooser panel or shares straight to one platform.
 * Only shareWeixinLink and directShareWeixinLink report results to the callback, through
 * OuterShareListener and DirectShareListener. The other methods pass no listener, or
 * SilentShareListener, which drops the result.
 */
package com.zenvator.fmclock.common_data_process.share;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

/** 
 * 类  描述：   适用于设备的分享
 */
public class ShareHelper {
	
	/**
	 * Static, so settings made by one call stay in place until the next call changes them, even
	 * across helper instances; this is why every method sets its platform list again.
	 */
	private static final UMSocialService shareService = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	// 分享交互回调
	ShareCallback callback;

	/**
	 * Invoked from OuterShareListener and DirectShareListener with the platform, status code and
	 * entity that the share SDK reports.
	 */
	public interface ShareCallback {
		
		/**
		 * 方法 描述：  分享完成回调
		 */
		public void onShareComplete(SHARE_MEDIA platForm, int stCode,
				SocializeEntity entity);
	}

	/**
	 * Only results from shareWeixinLink and directShareWeixinLink reach this callback; pass null
	 * to stop reporting.
	 */
	public void setCallback(ShareCallback callback) {
		this.callback = callback;
	}

	/**
	 * 判断产品是否安装了微信客户端
	 * 
	 * @param context
	 *            上下文
	 * @return 是否安装属性。
	 */
	public static boolean isWeixinAvailable(Context context) {
		// A fresh API object is created on each call, and the result is true only when the client
		// is installed and also supports the API.
		IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	/**
	 * These credentials go to every Weixin handler built below; the QQ ones go to the QZone and QQ
	 * handlers.
	 */
	private String wxAppId = "YOUR_WX_APP_ID";
	private String wxAppSecret = "YOUR_WX_APP_SECRET";
	private String qqAppId = "YOUR_QQ_APP_ID";
	private String qqAppKey = "YOUR_QQ_APP_KEY";
	/**
	 * 方法 描述： 设备本地分享，打开分享面板
	 * 
	 * @param resourceId
	 *            缺省图片
	 * @param shareTitle
	 *            H5链接的标题
	 * @param shareUrl
	 *            H5链接的点击的跳转地址
	 * @param musicUrl
	 *            音乐地址
	 * @param wxUrl
	 *            微信好友及朋友圈的跳转链接
	 * @param content
	 *            分享出去的文字说明
	 * @param changePlatFormTitle
	 *            音乐标题
	 * @param activity
	 *            页面实例
	 */
	public void shareToAll(int resourceId, String shareTitle, String shareUrl,
			String musicUrl, String representer, String wxUrl, String content,
			String changePlatFormTitle, Activity activity) {

		// One image serves as the shared picture and as the music thumbnail, and it carries the
		// link title and target URL.
		UMImage cover = new UMImage(activity, resourceId);
		cover.setTitle(shareTitle);
		cover.setTargetUrl(shareUrl);
		UMusic uMusic = new UMusic(musicUrl);
		uMusic.setAuthor(representer);
		uMusic.setTitle(changePlatFormTitle);
		uMusic.setThumb(cover);

		shareService.setShareMedia(cover);
		shareService.setShareMedia(uMusic);

		// 腾讯微博使用sso
		shareService.getConfig().setSsoHandler(new TencentWBSsoHandler());
		// qqzone
		QZoneSsoHandler qqSsoHandler = new QZoneSsoHandler(activity, qqAppId, qqAppKey);
		qqSsoHandler.addToSocialSDK();
		// Two handlers are registered: the first for Weixin chat, and the second for the circle
		// (setToCircle(true)). Both open wxUrl.
		UMWXHandler wxShareFriend = new UMWXHandler(activity, wxAppId, wxAppSecret);
		wxShareFriend.addToSocialSDK();
		wxShareFriend.setTargetUrl(wxUrl);
		UMWXHandler wxShareFriend2 = new UMWXHandler(activity, wxAppId, wxAppSecret); // 朋友圈
		wxShareFriend2.setToCircle(true);
		wxShareFriend2.addToSocialSDK();
		wxShareFriend2.setTargetUrl(wxUrl);

		// The removals come first, then the six listed platforms are set, so a Weixin-only list
		// left by an earlier shareWeixinLink call is replaced.
		shareService.getConfig().removePlatform(SHARE_MEDIA.SMS,
				SHARE_MEDIA.EMAIL, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
		shareService.getConfig().setPlatforms(SHARE_MEDIA.SINA,
				SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.RENREN,
				SHARE_MEDIA.DOUBAN);
		shareService.setShareContent(content);
		shareService.setShareMedia(cover);
		shareService.setShareMedia(uMusic);
		// No listener is passed, so the callback is not told how this share ends.
		shareService.openShare(activity, false);
	}

	/**
	 * 方法 描述： 设备本地分享——微信链接,分享给朋友以及分享到朋友圈在一起分享
	 * 
	 * @param wxUrl
	 *            分享的链接
	 * @param wxTitle
	 *            分享到朋友圈的标题
	 * @param wxTitleFriend
	 *            分享出去给朋友，标题
	 * @param shareContent
	 *            分享的内容
	 * @param resourceId
	 *            缺省图片
	 */
	public void shareWeixinLink(Activity activity, String wxUrl, String wxTitle,
			String wxTitleFriend, String shareContent, int resourceId) {
		// The chat and circle handlers get different titles (wxTitleFriend and wxTitle) but the
		// same wxUrl.
		UMWXHandler wxShareFriend = new UMWXHandler(activity, wxAppId, wxAppSecret);
		wxShareFriend.addToSocialSDK();
		UMWXHandler wxShareFriend2 = new UMWXHandler(activity, wxAppId, wxAppSecret); // 朋友圈
		wxShareFriend2.setToCircle(true);
		wxShareFriend2.addToSocialSDK();

		wxShareFriend.setTitle(wxTitleFriend);
		wxShareFriend2.setTitle(wxTitle);
		
		wxShareFriend.setTargetUrl(wxUrl);
		wxShareFriend2.setTargetUrl(wxUrl);

		// Every other platform is removed so that only the two Weixin targets appear in the panel.
		shareService.getConfig().removePlatform(SHARE_MEDIA.RENREN,
				SHARE_MEDIA.DOUBAN, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL,
				SHARE_MEDIA.TENCENT, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ,
				SHARE_MEDIA.SINA);
		shareService.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE);
		shareService.setShareContent(shareContent);
		shareService.setShareMedia(new UMImage(activity, resourceId));
		// The result goes through OuterShareListener to the callback.
		shareService.openShare(activity, new OuterShareListener(this));
	}

	/**
	 * 方法 描述：<p>
	 * 直接分享平台
	 * @param wxUrl 关联地址
	 * @param wxTitle 朋友圈标题
	 * @param wxTitleFriend 聊天消息标题
	 * @param shareContent 分享内容
	 * @param resourceId 图标
	 * @param shareMedia 分享平台
	 */
	public void directShareWeixinLink(Activity activity, String wxUrl, String wxTitle,
			String wxTitleFriend, String shareContent, int resourceId,SHARE_MEDIA shareMedia) {
		// Sets up the same way as shareWeixinLink, but shares straight to shareMedia without
		// showing the panel.
		UMWXHandler wxShareFriend = new UMWXHandler(activity, wxAppId, wxAppSecret);
		wxShareFriend.addToSocialSDK();
		UMWXHandler wxShareFriend2 = new UMWXHandler(activity, wxAppId, wxAppSecret); // 朋友圈
		wxShareFriend2.setToCircle(true);
		wxShareFriend2.addToSocialSDK();

		wxShareFriend.setTitle(wxTitleFriend);
		wxShareFriend2.setTitle(wxTitle);
		
		wxShareFriend.setTargetUrl(wxUrl);
		wxShareFriend2.setTargetUrl(wxUrl);

		shareService.getConfig().removePlatform(SHARE_MEDIA.RENREN,
				SHARE_MEDIA.DOUBAN, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL,
				SHARE_MEDIA.TENCENT, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ,
				SHARE_MEDIA.SINA);
		shareService.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE);
		shareService.setShareContent(shareContent);
		shareService.setShareMedia(new UMImage(activity, resourceId));
		// DirectShareListener forwards the result to the callback.
		shareService.directShare(activity,shareMedia, new DirectShareListener(this));
	}
	
	/**
	 * 方法 描述：
	 * 设备本地分享, 分享内容到社交组件, 出错时忽略异常
	 * 
	 * @param resourceId
	 *            缺省图片
	 * @param shareTitle
	 *            H5链接的标题
	 * @param shareUrl
	 *            H5链接的点击的跳转地址
	 * @param musicUrl
	 *            音乐地址
	 * @param wxUrl
	 *            微信好友及朋友圈的跳转链接
	 * @param content
	 *            分享出去的文字说明
	 * @param changePlatFormTitle
	 *            音乐标题
	 * @param activity
	 *            页面实例
	 */
	public void shareQuietly(int resourceId, String shareTitle, String shareUrl,
			String musicUrl, String representer, String wxUrl, String content,
			String changePlatFormTitle,Activity activity) {

		// Any exception while building the media, registering handlers or opening the panel is
		// dropped here, so the caller gets no error and the callback is never called.
		try {

			UMImage cover = new UMImage(activity, resourceId);
			cover.setTitle(shareTitle);
			cover.setTargetUrl(shareUrl);
			UMusic uMusic = new UMusic(musicUrl);
			uMusic.setAuthor(representer);
			uMusic.setTitle(changePlatFormTitle);
			uMusic.setThumb(cover);

			shareService.setShareMedia(cover);

			UMWXHandler wxShareFriend = new UMWXHandler(activity, wxAppId, wxAppSecret);
			wxShareFriend.addToSocialSDK();
			wxShareFriend.setTargetUrl(wxUrl);
			UMWXHandler wxShareFriend2 = new UMWXHandler(activity, wxAppId, wxAppSecret); // 朋友圈
			wxShareFriend2.setToCircle(true);
			wxShareFriend2.addToSocialSDK();
			wxShareFriend2.setTargetUrl(wxUrl);

			// qq
			UMQQSsoHandler qqShare = new UMQQSsoHandler(activity, qqAppId, qqAppKey);
			qqShare.addToSocialSDK();

			QZoneSsoHandler qqSsoHandler = new QZoneSsoHandler(activity, qqAppId, qqAppKey);
			qqSsoHandler.addToSocialSDK();

			shareService.getConfig().removePlatform(SHARE_MEDIA.SMS,
					SHARE_MEDIA.EMAIL, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
			shareService.getConfig().setPlatforms(SHARE_MEDIA.SINA,
					SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN,
					SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.RENREN,
					SHARE_MEDIA.DOUBAN);
			shareService.setShareContent(content);
			shareService.setShareMedia(uMusic);
			// The cover is set before the handlers, and the music is set after the text.
			shareService.openShare(activity, false);
		} catch (Exception e) {
		}
	}
	/**
	 * 方法 描述：<p>
	 * 直接分享平台
	 * 设备本地分享，分享内容到社交组件,直接到某个平台
	 * @param resourceId
	 *            缺省图片
	 * @param shareTitle
	 *            H5链接的标题
	 * @param shareUrl
	 *            H5链接的点击的跳转地址
	 * @param musicUrl
	 *            音乐地址
	 * @param wxUrl
	 *            微信好友及朋友圈的跳转链接
	 * @param content
	 *            分享出去的文字说明
	 * @param changePlatFormTitle
	 *            音乐标题
	 * @param activity
	 *            页面实例
	 * @param shareMedia 直接分享的平台
	 */
	public void directShareAll(int resourceId, String shareTitle, String shareUrl,
			String musicUrl, String representer, String wxUrl, String content,
			String changePlatFormTitle, Activity activity,SHARE_MEDIA shareMedia) {

		// Builds the media and platform setup exactly as shareToAll does, then shares straight to
		// shareMedia instead of opening the panel.
		UMImage cover = new UMImage(activity, resourceId);
		cover.setTitle(shareTitle);
		cover.setTargetUrl(shareUrl);
		UMusic uMusic = new UMusic(musicUrl);
		uMusic.setAuthor(representer);
		uMusic.setTitle(changePlatFormTitle);
		uMusic.setThumb(cover);

		shareService.setShareMedia(cover);
		shareService.setShareMedia(uMusic);

		// 腾讯微博使用sso
		shareService.getConfig().setSsoHandler(new TencentWBSsoHandler());
		// qqzone
		QZoneSsoHandler qqSsoHandler = new QZoneSsoHandler(activity, qqAppId, qqAppKey);
		qqSsoHandler.addToSocialSDK();
		UMWXHandler wxShareFriend = new UMWXHandler(activity, wxAppId, wxAppSecret);
		wxShareFriend.addToSocialSDK();
		wxShareFriend.setTargetUrl(wxUrl);
		UMWXHandler wxShareFriend2 = new UMWXHandler(activity, wxAppId, wxAppSecret); // 朋友圈
		wxShareFriend2.setToCircle(true);
		wxShareFriend2.addToSocialSDK();
		wxShareFriend2.setTargetUrl(wxUrl);

		shareService.getConfig().removePlatform(SHARE_MEDIA.SMS,
				SHARE_MEDIA.EMAIL, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
		shareService.getConfig().setPlatforms(SHARE_MEDIA.SINA,
				SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.RENREN,
				SHARE_MEDIA.DOUBAN);
		shareService.setShareContent(content);
		shareService.setShareMedia(cover);
		shareService.setShareMedia(uMusic);
		// SilentShareListener ignores the completion, so a callback set with setCallback is not
		// called for this share.
		shareService.directShare(activity, shareMedia, new SilentShareListener(this));
	}

}
