/*
 * Holds a province and its cities, moves it through a Parcel, and builds a list of provinces from
 * a JSON array. writeToParcel writes three strings, then a city count, then each city;
 * ProvinceCreator reads them back in exactly that order. parseProvinces skips array entries that
 * are not objects and fills missing text fields with empty strings.
 */
package com.zenvator.fmclock.region;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Province implements Parcelable {

    public String provinceId;
    public String provinceName;
    public String capital;
    /**
     * Final, so the list itself is never replaced; the parser and the parcel reader both fill it
     * by adding to it.
     */
    public final ArrayList<City> cities = new ArrayList<City>();


    public static final Parcelable.Creator<Province> CREATOR = new ProvinceCreator();


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(provinceId);
        dest.writeString(provinceName);
        dest.writeString(capital);
        // The count must come before the cities so that the reader knows how many parcelables to
        // read.
        dest.writeInt(cities.size());
        for (City c : cities) {
            dest.writeParcelable(c, flags);
        }

    }


    /**
     * Returns an empty list, never null, when the array is null or holds no objects.
     */
    public static List<Province> parseProvinces(JSONArray provinces) {
        List<Province> provinceList = new ArrayList<Province>();
        if (provinces != null) {
            int provincesLength = provinces.length();
            for (int i=0;i<provincesLength;i++) {
                Object p = provinces.opt(i);
                if (p instanceof JSONObject) {
                    JSONObject provinceObj = (JSONObject) p;
                    Province province = new Province();
                    province.provinceId = provinceObj.optString("provinceid","");
                    province.provinceName = provinceObj.optString("provincename", "");
                    province.capital = provinceObj.optString("capital", "");
                    // A province whose "citys" value is missing or is not an array is still added,
                    // with an empty city list.
                    Object citysObj = provinceObj.opt("citys");
                    if (citysObj instanceof JSONArray) {
                        JSONArray citys = (JSONArray) citysObj;
                        int citysLength = citys.length();
                        for (int j=0;j<citysLength;j++) {
                            Object c = citys.opt(j);
                            if (c instanceof JSONObject) {
                                JSONObject cityObj = (JSONObject) c;
                                City city = new City();
                                city.cityId = cityObj.optString("cityid", "");
                                city.cityName = cityObj.optString("cityname", "");
                                city.weatherCode = cityObj.optString("weathercode", "");
                                // Each city takes its province's id rather than any id in its own
                                // JSON, which is what links city rows to province rows when
                                // RegionDao saves them.
                                city.provinceId = province.provinceId;
                                province.cities.add(city);
                            }
                        }
                    }



                    provinceList.add(province);
                }
            }
        }
        return provinceList;
    }
}
