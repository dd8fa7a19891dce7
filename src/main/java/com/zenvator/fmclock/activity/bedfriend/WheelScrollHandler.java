/*
 * Marks the record activity as mid-scroll by setting isSubmitting while a WheelView scrolls, which
 * makes WheelChangeHandler skip its recomputation. When the scroll ends it clears the flag and
 * runs computeScheduleTimes once. WheelView4Sleep callbacks do nothing.
 */
package com.zenvator.fmclock.activity.bedfriend;

import com.zenvator.fmclock.widget.wheelview.listener.OnWheelScrollListener;
import com.zenvator.fmclock.widget.wheelview.widget.WheelView;
import com.zenvator.fmclock.widget.wheelview.widget.WheelView4Sleep;

class WheelScrollHandler implements OnWheelScrollListener {

    final BedFriendRecordActivity activity;

    WheelScrollHandler(final BedFriendRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollingStarted(final WheelView wheel) {
        activity.isSubmitting = true;
    }

    @Override
    public void onScrollingFinished(final WheelView wheel) {
        // The flag is cleared before the recompute, so later single-step changes are handled
        // again.
        activity.isSubmitting = false;
        activity.computeScheduleTimes();
    }

    @Override
    public void onScrollingStarted(final WheelView4Sleep wheel) {

    }

    @Override
    public void onScrollingFinished(final WheelView4Sleep wheel) {

    }

}
