/*
 * Handles the neutral "do not ask again today" button of the no-Wi-Fi dialog from
 * TagSelectionPresenter.togglePlayback. It first records the prompt state for the PREFS_COUNT_C
 * key. It then starts playback of the presenter's current stream exactly as
 * ContinueDownloadListener does: a DEFAULT-owner init intent, the pause icon, and the active flag
 * set.
 */
package com.zenvator.fmclock.activity.selectchild.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.util.DailyPromptPrefs;

class SkipWifiPromptListener implements DialogInterface.OnClickListener {
	final TagSelectionPresenter presenter;
	private final Context context;

	SkipWifiPromptListener(TagSelectionPresenter presenter,Context context) {
		this.presenter = presenter;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Stores false under PREFS_COUNT_C, the same key togglePlayback passes to
		// DailyPromptPrefs.isPromptDue when deciding whether to show this dialog.
		DailyPromptPrefs.savePromptState(context, DailyPromptPrefs.PREFS_COUNT_C, false);
		((FMClock) context.getApplicationContext()).firstRun = true;
		Intent service_intent = new Intent(PlayerService2.ACTION_INIT);
		service_intent.putExtra(PlayerService2.EXTRA_PLAY_OWNER, PlayerService2.PlayOwnerType.DEFAULT);
		service_intent.putExtra("current_content_id", this.presenter.currentStream.uid);
		this.context.startService(service_intent);
		this.presenter.playButton.setImageResource(R.drawable.select_item_pause_ico);
		this.presenter.currentStream.active = true;
	}
}
