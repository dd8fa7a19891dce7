/*
 * Click handler that feeds a fixed JSON push payload straight into the push receiver's onMessage,
 * as if a push had arrived. It uses the fragment's activity as the context.
 */
package com.zenvator.fmclock.activity.fragment;

import android.view.View;

import com.zenvator.fmclock.receiver.MyPushMessageReceiver;

final class WakeTestPushClickListener implements View.OnClickListener {
	final WakeFragment fragment;

	WakeTestPushClickListener(WakeFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		// The payload holds a title, a description and a custom_content object; the last argument
		// is null.
		new MyPushMessageReceiver().onMessage(
				fragment.getActivity(),
				"{\"title\":\"起床20分\",\"description\":\"你有x`的消息\",\"custom_content\":{\"noticeid\":\"ea8e8d5b-7897-42d2-b837-a0acbb8d81c9\",\"userid\":\"53748\",\"usertype\":\"1\",\"notice_type\":\"0\",\"send_userid\":\"52215\",\"openid\":\"android-32xsd3233233\",\"opentype\":\"http\",\"url\":\"http://www.baidu.com\"}}",
				null);
	}
}
