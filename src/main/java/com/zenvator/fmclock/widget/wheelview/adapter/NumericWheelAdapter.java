package com.zenvator.fmclock.widget.wheelview.adapter;

/**
 * The numbers from min to max, two digits at least (so 0 shows "00").
 */
public class NumericWheelAdapter implements WheelViewAdapter {
	private final int min;
	private final int max;

	public NumericWheelAdapter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public int getItemsCount() {
		return max - min + 1;
	}

	@Override
	public String getItemText(int index) {
		return String.format("%02d", min + index);
	}
}
