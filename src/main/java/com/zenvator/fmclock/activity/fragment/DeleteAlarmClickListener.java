/*
 * Asks for confirmation before deleting an alarm row. A click is ignored while the empty-list
 * guide is visible or the left menu is open. Otherwise an alert offers delete, which passes the
 * slide view, position and clicked view to DeleteConfirmListener, or cancel.
 */
package com.zenvator.fmclock.activity.fragment;

import android.app.AlertDialog;
import android.view.View;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.activity.LeftNavigator;
import com.zenvator.fmclock.widget.view.SlideView;

class DeleteAlarmClickListener implements View.OnClickListener {

	final WakeFragment.AlarmListAdapter owner;
	private final SlideView slideView;
	/**
	 * The adapter position captured when this listener is built, and the same value is handed to
	 * the confirm listener.
	 */
	private final int position;

	DeleteAlarmClickListener(WakeFragment.AlarmListAdapter owner, SlideView slideview, int position) {
		this.owner = owner;
		this.slideView = slideview;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (owner.wakeFragment.noAlarmGuideView.getVisibility() != View.VISIBLE
				&& !LeftNavigator.isMenuOpen) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					owner.wakeFragment.getActivity());
			builder.setTitle(R.string.system_alert_title);
			builder.setMessage(R.string.home_del_alarm_warning);
			builder.setPositiveButton(R.string.btn_del,
					new DeleteConfirmListener(this, slideView, position, v));
			builder.setNegativeButton(R.string.btn_cancel,
					new DeleteCancelListener(this));
			builder.create().show();
		}
	}
}
