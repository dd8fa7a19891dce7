/*
 * Toggles the clicked view's selected state and refreshes the repeat label, but does nothing while
 * the presenter's selectAllPending flag is set.
 */
package com.zenvator.fmclock.activity.fragment;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
	final AlarmSettingsFragment fragment;

	ToggleClickListener(AlarmSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (!fragment.alarmSettingsPresenter.selectAllPending) {
			v.setSelected(!v.isSelected());
			fragment.updateRepeatLabel();
		} // if
	}// onClick(View)
}
