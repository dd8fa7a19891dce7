/*
 * Rebuilds City objects from a Parcel by reading four strings in a fixed sequence, so that
 * sequence has to match the order in which the City was written, or the fields come back swapped.
 */
package com.zenvator.fmclock.region;

import android.os.Parcel;
import android.os.Parcelable;

class CityCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return readCity(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newCityArray(size);
    }

    /**
     * Reads cityId, cityName, weatherCode and provinceId, in that order.
     */
    public City readCity(Parcel source) {
        City city = new City();
        city.cityId = source.readString();
        city.cityName = source.readString();
        city.weatherCode = source.readString();
        city.provinceId = source.readString();
        return city;
    }

    public City[] newCityArray(int size) {
        return new City[size];
    }
}
