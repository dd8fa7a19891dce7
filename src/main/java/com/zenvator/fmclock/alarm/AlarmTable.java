/*
 * Names the alarm table and its eleven columns, in the same order as the fields AlarmItem writes
 * to a parcel.
 */
package com.zenvator.fmclock.alarm;

public enum AlarmTable {
    _ID,
    NAME,
    RING,
    CONTENT_ID,
    TIME,
    DURATION,
	REPEATED_WEEKDAYS,
    CREATE_TIME,
    LAST_MODIFIED_TIME,
    ENABLED,
    IS_TEMP,;
    
    public static final String TABLE_NAME="AlarmTable";
}
