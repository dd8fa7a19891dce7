package com.zenvator.fmclock.region;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city of the region table: its id, name, weather code and province id.
 */
public class City implements Parcelable {

    public String cityId;
    public String cityName;
    public String weatherCode;
    public String provinceId;


    public static final Parcelable.Creator<City> CREATOR = new CityCreator();


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as CityCreator.readCity.
        dest.writeString(cityId);
        dest.writeString(cityName);
        dest.writeString(weatherCode);
        dest.writeString(provinceId);
    }
}
