package com.zenvator.fmclock.widget.wheelview.adapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Days from today: item i is the day i days after today ("今天", "明天", then the date).
 */
public class CalendarWheelAdapter implements WheelViewAdapter {
	private static final int DAYS = 365;

	@Override
	public int getItemsCount() {
		return DAYS;
	}

	@Override
	public String getItemText(int index) {
		if (index == 0) {
			return "今天";
		} else if (index == 1) {
			return "明天";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, index);
		return new SimpleDateFormat("M月d日 E", Locale.CHINA).format(calendar.getTime());
	}
}
