/*
 * Handles the confirm button of a play-content dialog. It marks the ContentInfo tagged on the list
 * row as visible and playing, refreshes the list, and asks PlayerService2 to start playback of
 * that item. If the player notification is shown, it cancels the notification first. The row view
 * must carry a ContentInfo under R.id.content_tag.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.PlayContentActivity53;
import com.zenvator.fmclock.content.ContentInfo;
import com.zenvator.fmclock.player.PlayerService2;

class ContentPlayConfirmListener implements DialogInterface.OnClickListener {

	private final View view;

	final PlayContentSubFragment fragment;

	ContentPlayConfirmListener(PlayContentSubFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((FMClock) fragment.getActivity().getApplicationContext()).firstRun = true;
		ContentInfo cTag = (ContentInfo) view.getTag(R.id.content_tag);
		cTag.visible = true;
		// This is set before the ACTION_INIT intent reads it as the current_content_id extra, and
		// before the adapter refresh, so the row redraws as the playing one.
		fragment.playingContentId = cTag.id;
		fragment.listAdapter.notifyDataSetChanged();
		view.setTag(R.id.play_tag, true);

		if (PlayerService2.PlayerState.isNotificationShown) {
			Intent i = new Intent(PlayerService2.ACTION_NOTIFICATION_CANCEL);
			fragment.getActivity().startService(i);
		}
		PlayContentActivity53.playerIdle = false;
		Intent i = new Intent(PlayerService2.ACTION_INIT);
		i.putExtra(PlayerService2.EXTRA_PLAY_OWNER, PlayerService2.PlayOwnerType.DEFAULT);
		i.putExtra("current_content_id", fragment.playingContentId);
		fragment.getActivity().startService(i);
	}
}
