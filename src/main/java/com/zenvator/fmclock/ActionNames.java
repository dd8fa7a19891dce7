/*
 * Every value here is the same text as its field name, letter for letter. Being static final
 * String literals, the values are compile-time constants, so Java copies them into each class that
 * uses them, and a changed value only reaches classes that are recompiled.
 */
package com.zenvator.fmclock;

/**
 * Event ids reported with MobclickAgent.onEvent.
 */
public class ActionNames {

	/**
	 * The values are lower camel case, while EventIds uses upper snake case. No value appears in
	 * both classes, so one text never stands for two events.
	 */
	public static final String alarmShareToCall = "alarmShareToCall";
	public static final String alarmShareToWX = "alarmShareToWX";
	public static final String cancelReminder = "cancelReminder";
	public static final String clickCancelClockBtn = "clickCancelClockBtn";
	public static final String clickEditClockBtn = "clickEditClockBtn";
	public static final String delClock = "delClock";
	public static final String editClock = "editClock";
	public static final String newRemind = "newRemind";
	public static final String playEndRingBtn = "playEndRingBtn";
	public static final String remind = "remind";
	public static final String saveReminder = "saveReminder";
	public static final String setClockContent = "setClockContent";
	public static final String setClockPlaytime = "setClockPlaytime";
	public static final String setClockRing = "setClockRing";
	public static final String setClockWeek = "setClockWeek";
	public static final String shareGetUpBed = "shareGetUpBed";
	public static final String shareRedBag = "shareRedBag";
	public static final String shareSleepPlay = "shareSleepPlay";
	public static final String shareWeixinBtn = "shareWeixinBtn";
}
