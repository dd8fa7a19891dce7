/*
 * Listeners get one callback per wheel class; each wheel calls only the overload that matches
 * itself.
 */
package com.zenvator.fmclock.widget.wheelview.listener;

import com.zenvator.fmclock.widget.wheelview.widget.WheelView;
import com.zenvator.fmclock.widget.wheelview.widget.WheelView4Sleep;

/**
 * Told when a wheel's current item changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);

	void onChanged(WheelView4Sleep wheel, int oldValue, int newValue);
}
