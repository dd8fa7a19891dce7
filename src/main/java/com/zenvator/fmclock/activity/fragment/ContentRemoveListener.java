package com.zenvator.fmclock.activity.fragment;

import android.content.DialogInterface;

import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.content.ContentInfo;

/**
 * Confirm handler that sets the application's firstRun flag, then starts the download of the
 * item captured at construction.
 */
class ContentRemoveListener implements DialogInterface.OnClickListener {

	private final ContentInfo contentItem;
	final PlayContentSubFragment fragment;

	ContentRemoveListener(PlayContentSubFragment fragment, ContentInfo contentItem) {
		this.fragment = fragment;
		this.contentItem = contentItem;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((FMClock) fragment.getActivity().getApplicationContext()).firstRun = true;
		fragment.startDownload(contentItem);
	}
}
