/*
 * Performs the deletion once the user confirms in the delete-alarm dialog, passing the slide view,
 * position and row view captured at click time to WakeFragment.deleteAlarm.
 */
package com.zenvator.fmclock.activity.fragment;

import android.content.DialogInterface;
import android.view.View;

import com.zenvator.fmclock.widget.view.SlideView;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

	final DeleteAlarmClickListener clickListener;
	private final SlideView slideView;
	private final int position;
	private final View itemView;

	DeleteConfirmListener(DeleteAlarmClickListener clickListener, SlideView slideview, int position, View itemView) {
		this.clickListener = clickListener;
		this.slideView = slideview;
		this.position = position;
		this.itemView = itemView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reaches the fragment through the click listener's adapter owner, so no fragment
		// reference is kept here.
		clickListener.owner.wakeFragment.deleteAlarm(slideView, position, itemView);
	}

}
