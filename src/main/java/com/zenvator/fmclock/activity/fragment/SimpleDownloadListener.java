/*
 * Starts a download of a content node once the dialog is confirmed. It sends the app's own service
 * a SIMPLE_DOWNLOAD_START intent, with the node name as EXTRA_ID and its path plus user parameters
 * as EXTRA_URL. It then sets that id's progress to 1, so the row shows a started download before
 * any progress broadcast.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.tree.TreeNode;

class SimpleDownloadListener implements DialogInterface.OnClickListener {
		final CustomPlayContentSubFragment fragment;
		private final TreeNode content;

		SimpleDownloadListener(CustomPlayContentSubFragment fragment,
				TreeNode content) {
			this.fragment = fragment;
			this.content = content;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			((FMClock) fragment.getActivity().getApplicationContext()).firstRun = true;
			Intent intent = new Intent("com.zenvator.fmclock.action.SIMPLE_DOWNLOAD_START");
			// Limits this action-based service intent to the app's own package, which Android
			// requires when starting a service by action.
			intent.setPackage("com.zenvator.fmclock");
			intent.putExtra("EXTRA_ID", content.getName());
			intent.putExtra("EXTRA_URL", ContentInfo.appendUserParams(fragment.getActivity(),content.getPath()));
			// Flags the download as part of the download list, not a cache, and allowed off Wi-Fi.
			intent.putExtra("EXTRA_IS_DOWNLOAD_LIST", true);
			intent.putExtra("EXTRA_IS_CACHE", false);
			intent.putExtra("EXTRA_WIFIONLY", false);
			fragment.getActivity().startService(intent);
			fragment.updateProgress(content.getName(), 1);
		}
	}
