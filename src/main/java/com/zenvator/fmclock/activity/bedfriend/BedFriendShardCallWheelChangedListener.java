/*
 * Wheel listener that recomputes the start of day on each WheelView value change, except while the
 * activity's wheelScrolling flag is set by scroll callbacks. Changes on WheelView4Sleep are
 * ignored.
 */
package com.zenvator.fmclock.activity.bedfriend;

import com.zenvator.fmclock.widget.wheelview.listener.OnWheelChangedListener;
import com.zenvator.fmclock.widget.wheelview.widget.WheelView;
import com.zenvator.fmclock.widget.wheelview.widget.WheelView4Sleep;

class BedFriendShardCallWheelChangedListener implements OnWheelChangedListener {
	BedFriendShardCallVoiceToFriend activity;

	BedFriendShardCallWheelChangedListener(BedFriendShardCallVoiceToFriend activity) {
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (!activity.wheelScrolling) {
			activity.setStartOfDay();
		}
	}

	@Override
	public void onChanged(WheelView4Sleep wheel, int oldValue, int newValue) {
	}
}
