/*
 * Rebuilds Weather objects from a Parcel in the order that Weather.writeToParcel uses: two
 * strings, the update time, then three string arrays.
 */
package com.zenvator.fmclock.region;

import android.os.Parcel;
import android.os.Parcelable;

class WeatherCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return readWeather(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newWeatherArray(size);
    }


    public Weather readWeather(Parcel source) {
        Weather weather = new Weather();
        weather.cityId = source.readString();
        weather.cityName = source.readString();
        weather.updateTime = source.readLong();
        // readStringArray fills the preallocated one-element arrays, so each written array must
        // have that same length.
        source.readStringArray(weather.temperatures);
        source.readStringArray(weather.weathers);
        source.readStringArray(weather.images);
        return weather;
    }

    public Weather[] newWeatherArray(int size) {
        return new Weather[size];
    }

}
