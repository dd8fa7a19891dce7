/*
 * Column names for the city table; RegionDao binds insert values by ordinal, so declaration order
 * matters.
 */
package com.zenvator.fmclock.region;

public enum CityTable {
    _id, REAL_ID, NAME, WEATHER_CODE, PROVINCE_ID;

    public static final String TABLE_NAME = "CityTable";


}
