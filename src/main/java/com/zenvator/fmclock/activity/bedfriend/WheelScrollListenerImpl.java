/*
 * Sets the realy activity's sending flag while a WheelView scrolls so WheelChangedListenerImpl
 * skips its work. At scroll end it clears the flag and runs computeSelectedDateMillis once.
 * WheelView4Sleep callbacks do nothing.
 */
package com.zenvator.fmclock.activity.bedfriend;

import com.zenvator.fmclock.widget.wheelview.listener.OnWheelScrollListener;
import com.zenvator.fmclock.widget.wheelview.widget.WheelView;
import com.zenvator.fmclock.widget.wheelview.widget.WheelView4Sleep;

class WheelScrollListenerImpl implements OnWheelScrollListener {

    final BedFriendRealyActivity activity;

    WheelScrollListenerImpl(final BedFriendRealyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollingStarted(final WheelView wheel) {
        activity.sending = true;
    }

    @Override
    public void onScrollingFinished(final WheelView wheel) {
        // Cleared first, so the final value is computed once and later single changes recompute
        // again.
        activity.sending = false;
        activity.computeSelectedDateMillis();
    }

    @Override
    public void onScrollingStarted(final WheelView4Sleep wheel) {

    }

    @Override
    public void onScrollingFinished(final WheelView4Sleep wheel) {

    }

}
