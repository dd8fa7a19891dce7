/*
 * Column names for the province table; ordinals double as insert bind indexes.
 */
package com.zenvator.fmclock.region;

public enum ProvinceTable {
    _id, REAL_ID, NAME, CAPITAL;
    public static final String TABLE_NAME = "ProvinceTable";
}
