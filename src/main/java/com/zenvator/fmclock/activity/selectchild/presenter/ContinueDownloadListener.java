/*
 * Handles the positive button of the no-Wi-Fi dialog that TagSelectionPresenter.togglePlayback
 * shows. It asks PlayerService2 to start the presenter's current stream under the DEFAULT owner,
 * switches the play button to the pause icon and marks the stream active, the same steps
 * togglePlayback takes when no prompt is needed.
 */
package com.zenvator.fmclock.activity.selectchild.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.player.PlayerService2;

class ContinueDownloadListener implements DialogInterface.OnClickListener {
	final TagSelectionPresenter presenter;
	private final Context context;

	ContinueDownloadListener(TagSelectionPresenter presenter,Context context) {
		this.presenter = presenter;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((FMClock) context.getApplicationContext()).firstRun = true;
		Intent service_intent = new Intent(PlayerService2.ACTION_INIT);
		service_intent.putExtra(PlayerService2.EXTRA_PLAY_OWNER, PlayerService2.PlayOwnerType.DEFAULT);
		// The stream is read from the presenter when the button is clicked, not when the dialog
		// was built, so the uid sent is whatever currentStream holds at that moment.
		service_intent.putExtra("current_content_id", this.presenter.currentStream.uid);
		context.startService(service_intent);
		this.presenter.playButton.setImageResource(R.drawable.select_item_pause_ico);
		this.presenter.currentStream.active = true;
	}
}
