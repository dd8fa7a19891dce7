/*
 * On devices whose Build.MODEL starts with the checked prefix, keeps one shared Calendar that
 * refreshCalendar reloads and advanceCalendarSecond moves forward one second; other devices get a
 * fresh Calendar on each call.
 */
package com.zenvator.fmclock.util;

import android.os.Build;

import java.util.Calendar;

public class ClockHelper {

	public static Calendar calendar;

	public static void refreshCalendar() {
		if(Build.MODEL.startsWith("HUAWEI GRA-CL"))
		calendar = Calendar.getInstance();
	}
	
	public static Calendar getCalendar() {
		Calendar result;
		// On matching devices refreshCalendar must run first, or this returns null and
		// advanceCalendarSecond throws.
		if(Build.MODEL.startsWith("HUAWEI GRA-CL")){
			result=calendar;
		}else{
			result=Calendar.getInstance();
		}
		return result;
	}
	
	public static void advanceCalendarSecond(){
		if(Build.MODEL.startsWith("HUAWEI GRA-CL"))
		calendar.add(Calendar.SECOND,1);
	}

}
