/*
 * Rebuilds Province objects from a Parcel in the order that Province.writeToParcel uses: three
 * strings, a city count, then that many City parcelables.
 */
package com.zenvator.fmclock.region;

import android.os.Parcel;
import android.os.Parcelable;

class ProvinceCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return readProvince(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newProvinceArray(size);
    }

    public Province readProvince(Parcel source) {
        Province province = new Province();
        province.provinceId = source.readString();
        province.provinceName = source.readString();
        province.capital = source.readString();
        int citySize = source.readInt();
        for (int i=0;i<citySize;i++) {
            // The Province class loader is passed so that the City class can be resolved while
            // unparceling.
            City city = (City) source.readParcelable(Province.class.getClassLoader());
            province.cities.add(city);
        }
        return province;
    }

    public Province[] newProvinceArray(int size) {
        return new Province[size];
    }

}
