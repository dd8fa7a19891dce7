/*
 * Does the same as the plain play-confirm handler, but first saves a false prompt state under
 * DailyPromptPrefs.PREFS_COUNT_C. The ContentInfo tagged on the row view supplies the id that
 * becomes the fragment's playingContentId. The ACTION_INIT intent to PlayerService2 carries that
 * id as current_content_id.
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
import com.zenvator.fmclock.util.DailyPromptPrefs;

class ContentPlayConfirmSaveListener implements DialogInterface.OnClickListener {
	private final View view;
	final PlayContentSubFragment fragment;

	ContentPlayConfirmSaveListener(PlayContentSubFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		DailyPromptPrefs.savePromptState(fragment.getActivity(), DailyPromptPrefs.PREFS_COUNT_C, false);
		
		((FMClock) fragment.getActivity().getApplicationContext()).firstRun = true;
		ContentInfo cTag = (ContentInfo) view.getTag(R.id.content_tag);
		cTag.visible = true;
		fragment.playingContentId = cTag.id;
		fragment.listAdapter.notifyDataSetChanged();
		view.setTag(R.id.play_tag, true);

		// The notification cancel request is issued before the ACTION_INIT request.
		if (PlayerService2.PlayerState.isNotificationShown) {
			Intent i = new Intent(PlayerService2.ACTION_NOTIFICATION_CANCEL);
			fragment.getActivity().startService(i);
		}
		// playerIdle is cleared before the init intent is built; both statements share this line.
		PlayContentActivity53.playerIdle =false;	Intent i = new Intent(PlayerService2.ACTION_INIT);
		i.putExtra(PlayerService2.EXTRA_PLAY_OWNER, PlayerService2.PlayOwnerType.DEFAULT);
		i.putExtra("current_content_id", fragment.playingContentId);
		fragment.getActivity().startService(i);
	}
}
