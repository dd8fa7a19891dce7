/*
 * Upper-snake-case ids, each equal to its own field name. Several come in pairs of a base id and
 * the same id ending in _USERS: DURATION_CHANGED, TYPE1_CHANGED, TYPE5_CHANGED and TYPE7_ON.
 * REPEAT_CHANGED_USERS has no base partner. As static final literals, the values are copied into
 * callers when they are compiled.
 */
package com.zenvator.fmclock;

/**
 * Event ids reported with MobclickAgent.onEvent.
 */
public class EventIds {

	public static final String ALARM_ADDED = "ALARM_ADDED";
	public static final String ALARM_MODIFIED = "ALARM_MODIFIED";
	public static final String ALARM_SETTING_CLOSED = "ALARM_SETTING_CLOSED";
	public static final String DURATION_CHANGED = "DURATION_CHANGED";
	public static final String DURATION_CHANGED_USERS = "DURATION_CHANGED_USERS";
	public static final String ON_THE_WAY_PLAY = "ON_THE_WAY_PLAY";
	public static final String REPEAT_CHANGED_USERS = "REPEAT_CHANGED_USERS";
	public static final String SHARE_FLOW_ADD_START = "SHARE_FLOW_ADD_START";
	public static final String SHARE_FLOW_EDIT_START = "SHARE_FLOW_EDIT_START";
	public static final String SHARE_FLOW_EXIT = "SHARE_FLOW_EXIT";
	public static final String TYPE1_CHANGED = "TYPE1_CHANGED";
	public static final String TYPE1_CHANGED_USERS = "TYPE1_CHANGED_USERS";
	public static final String TYPE5_CHANGED = "TYPE5_CHANGED";
	public static final String TYPE5_CHANGED_USERS = "TYPE5_CHANGED_USERS";
	public static final String TYPE7_ON = "TYPE7_ON";
	public static final String TYPE7_ON_USERS = "TYPE7_ON_USERS";
	public static final String WX_SHARE = "WX_SHARE";
	public static final String WX_SHARE_CIRCLE = "WX_SHARE_CIRCLE";
	public static final String WX_SHARE_FRIEND = "WX_SHARE_FRIEND";
}
