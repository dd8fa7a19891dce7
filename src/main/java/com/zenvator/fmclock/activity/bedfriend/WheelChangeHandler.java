/*
 * Recomputes the record activity's schedule times after each WheelView value change, except while
 * isSubmitting is true. WheelScrollHandler sets that flag during a scroll, so a scroll triggers a
 * single recomputation at its end. WheelView4Sleep changes are ignored.
 */
package com.zenvator.fmclock.activity.bedfriend;

import com.zenvator.fmclock.widget.wheelview.listener.OnWheelChangedListener;
import com.zenvator.fmclock.widget.wheelview.widget.WheelView;
import com.zenvator.fmclock.widget.wheelview.widget.WheelView4Sleep;

class WheelChangeHandler implements OnWheelChangedListener {

    final BedFriendRecordActivity activity;

    WheelChangeHandler(final BedFriendRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(final WheelView wheel, final int oldValue, final int newValue) {
        // Skipped mid-scroll so computeScheduleTimes does not run for every step.
        if (!activity.isSubmitting) {
            activity.computeScheduleTimes();
        }
    }

    @Override
    public void onChanged(final WheelView4Sleep wheel, final int oldValue, final int newValue) {

    }

}
