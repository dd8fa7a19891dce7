/*
 * Confirms playback of a custom content node after first storing false as the DailyPromptPrefs
 * PREFS_COUNT_C prompt state. The rest matches PlayConfirmListener. The node tagged on the view is
 * marked hidden and becomes playingId, and the list refreshes. The view is then tagged as playing,
 * any shown player notification is cancelled, and PlayerService2 gets an init request for that
 * content.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.zenvator.fmclock.FMClock;
import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.PlayContentActivity53;
import com.zenvator.fmclock.player.PlayerService2;
import com.zenvator.fmclock.tree.TreeNode;
import com.zenvator.fmclock.util.DailyPromptPrefs;

class PlayConfirmWithPermissionListener implements
		DialogInterface.OnClickListener {
	final CustomPlayContentSubFragment fragment;

	private final View view;

	PlayConfirmWithPermissionListener(CustomPlayContentSubFragment fragment2,
			View view) {
		this.fragment = fragment2;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Stored before any playback work starts.
		DailyPromptPrefs.savePromptState(fragment.getActivity(),
				DailyPromptPrefs.PREFS_COUNT_C, false);
		((FMClock) fragment.getActivity().getApplicationContext()).firstRun = true;
		TreeNode tree = (TreeNode) view
				.getTag(R.id.content_tag);
		// The view must carry a TreeNode under R.id.content_tag.
		tree.hidden = true;
		fragment.playingId = tree.name;
		fragment.childAdapter.notifyDataSetChanged();
		// 设置图标为播放状态
		view.setTag(R.id.play_tag,
				Boolean.valueOf(true));
		// 停止前台通知
		if (PlayerService2.PlayerState.isNotificationShown) {
			Intent serviceIntent = new Intent(
					PlayerService2.ACTION_NOTIFICATION_CANCEL);
			fragment.getActivity().startService(serviceIntent);
		}
		PlayContentActivity53.playerIdle = false;
		// 开始播放custom内容
		Intent serviceIntent = new Intent(PlayerService2.ACTION_INIT);
		serviceIntent.putExtra(PlayerService2.EXTRA_PLAY_OWNER,
				PlayerService2.PlayOwnerType.DEFAULT);
		// The id sent to the service is the node name stored in playingId above.
		serviceIntent.putExtra("current_content_id", fragment.playingId);
		fragment.getActivity().startService(serviceIntent);
	}
}
