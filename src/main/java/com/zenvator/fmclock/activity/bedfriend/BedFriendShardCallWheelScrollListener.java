/*
 * Scroll listener that keeps the activity's wheelScrolling flag true while a WheelView scrolls, so
 * per-value change handling waits. When scrolling ends it clears the flag and recomputes the start
 * of day once. WheelView4Sleep scrolling is ignored.
 */
package com.zenvator.fmclock.activity.bedfriend;

import com.zenvator.fmclock.widget.wheelview.listener.OnWheelScrollListener;
import com.zenvator.fmclock.widget.wheelview.widget.WheelView;
import com.zenvator.fmclock.widget.wheelview.widget.WheelView4Sleep;

class BedFriendShardCallWheelScrollListener implements OnWheelScrollListener {
	BedFriendShardCallVoiceToFriend activity;

	BedFriendShardCallWheelScrollListener(BedFriendShardCallVoiceToFriend activity) {
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void onScrollingStarted(WheelView wheel) {
		activity.wheelScrolling = true;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void onScrollingFinished(WheelView wheel) {
		// Cleared before setStartOfDay so that later single value changes are handled again.
		activity.wheelScrolling = false;
		activity.setStartOfDay();
	}

	@Override
	public void onScrollingStarted(WheelView4Sleep wheel) {

	}

	@Override
	public void onScrollingFinished(WheelView4Sleep wheel) {

	}

}
