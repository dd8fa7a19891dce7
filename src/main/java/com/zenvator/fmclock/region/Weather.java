/*
 * Holds one city's forecast with a single slot each for the temperature range, the weather text
 * and the icon name, and converts it to and from a Parcel and JSON. buildUrl forms the request
 * address from a city's weather code, and loadFromFile parses a saved JSON file, taking the file's
 * modification time as updateTime. getWeatherIcon then picks the slot for an alarm time and maps
 * the icon name to a day or night drawable id.
 */
package com.zenvator.fmclock.region;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenvator.fmclock.R;
import com.zenvator.fmclock.util.CommonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *天气
 */
public class Weather implements Parcelable {

    public String cityId;
    public String cityName;
    /**更新时间**/
    public long updateTime;
    /**temp1 - temp2**/
    public final String[] temperatures;
    public final String[] weathers;
    /** icon names (img1 / img2) */
    public final String[] images;

    {
        // Every new instance, including those made by parseWeather and WeatherCreator, starts with
        // the current time; loadFromFile and readWeather overwrite it.
        updateTime = System.currentTimeMillis();
        // Each array has one element, so findDayIndex can only return 0 or -1.
        temperatures = new String[1];
        weathers = new String[1];
        images = new String[1];
    }


    public static final Parcelable.Creator<Weather> CREATOR = new WeatherCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cityId);
        dest.writeString(cityName);
        dest.writeLong(updateTime);
        // writeStringArray also writes each array's length; WeatherCreator reads into these fixed
        // arrays, so the lengths on both sides must match.
        dest.writeStringArray(temperatures);
        dest.writeStringArray(weathers);
        dest.writeStringArray(images);
    }



    /**
     * Returns -1 when the timestamp is more than 24 hours before or after updateTime; otherwise it
     * compares day-of-month. For example, updateTime at 23:00 and a timestamp at 07:00 the next
     * morning are within a day, but their days differ, so the result is -1.
     */
    public int findDayIndex(long timestamp) {
        //check update time, now+-1 day
        if ((timestamp - updateTime) < -86400000L || (timestamp - updateTime) > 86400000L)
            return -1;
        //find the right day
        Calendar selectedDay = Calendar.getInstance();
        selectedDay.setTimeInMillis(timestamp);
        for (int i=0; i < 1; i++) {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(updateTime + (i * 86400000L));
            if (day.get(Calendar.DAY_OF_MONTH) == selectedDay.get(Calendar.DAY_OF_MONTH)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Night runs from 20:00 through 06:59 in the default time zone: hour 6 counts as night, hour 7
     * does not.
     */
    public static boolean isNightTime(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return (hour >= 20) || hour <= 6;
    }

    /**
     * The weather code is inserted as given, without URL encoding.
     */
    public static String buildUrl(String cityWeatherCode) {
        return "http://weather.example/servlet/WeatherServlet?weathercode=xxxxxxxxx".replace("xxxxxxxxx", cityWeatherCode);
    }


    /**
     * Returns null for a file that is missing, unreadable or empty, or whose JSON lacks a
     * weatherinfo object.
     */
    public static Weather loadFromFile(File file) {
        String json = readFile(file);
        if (!TextUtils.isEmpty(json)) {
            Weather weather = parseWeather(json);
            if (weather != null)
                weather.updateTime = file.lastModified();
            return weather;
        } else
            return null;
    }

    /**
     * Reads the whole file as UTF-8 text; if opening or reading fails, it prints the stack trace
     * and returns null.
     */
    private static String readFile(File file) {
        BufferedInputStream bis = null;
        String json = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            byte[] content = new byte[(int) file.length()];
            bis.read(content);
            json = new String(content, "UTF-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeQuietly(bis);
        }

        return json;
    }


    /**
     * Returns null for empty input, malformed JSON or a missing weatherinfo object; missing fields
     * become empty strings through optString.
     */
    public static Weather parseWeather(String json) {
        Weather weather = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject weatherinfo = new JSONObject(json).optJSONObject("weatherinfo");
                if (weatherinfo != null) {
                    weather = new Weather();
                    weather.cityId = weatherinfo.optString("cityid");
                    weather.cityName = weatherinfo.optString("city");
                    for (int i=0; i< weather.temperatures.length; i++) {
                        // For example, temp1 "10" and temp2 "18" give "10 - 18".
                        weather.temperatures[i] = weatherinfo.optString("temp1") + " - " + weatherinfo.optString("temp2");
                    }
                    for (int i=0; i< weather.weathers.length; i++) {
                        weather.weathers[i] = weatherinfo.optString("weather");
                    }
                    // Day or night is judged from updateTime, which at this point is still the
                    // creation time; loadFromFile replaces updateTime later, but the image chosen
                    // here stays.
                    String imgPrefix = Weather.isNightTime(weather.updateTime) ? "n": "d";
                    for (int i=0; i< weather.images.length; i++) {
                        String img1 = weatherinfo.optString("img1");
                        String img2 = weatherinfo.optString("img2");
                        // Keeps img1 when it starts with "n" at night or "d" by day; otherwise it
                        // falls back to img2, whatever img2's prefix is.
                        if (img1.startsWith(imgPrefix))
                            weather.images[i] = img1;
                        else
                            weather.images[i] = img2;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                weather = null;
            }
        }
        return weather;
    }

    /**
     * Returns 0 when the alarm time falls outside the forecast's single slot.
     */
    public static int getWeatherIcon(Weather weather, long alarmTime) {
        int idx = weather.findDayIndex(alarmTime);
        int icon = 0;
        if (idx != -1) {
            String imgName = weather.images[idx];
            int icon_idx = 0;
            try {
                int s = imgName.indexOf(".");
                // Parses the characters between the first character and the first dot, so "d3.gif"
                // gives 3 and "n12" gives 12; any name that fails to parse leaves icon_idx at 0.
                icon_idx = Integer.parseInt(imgName.substring(1, s==-1?imgName.length():s));
            } catch (Exception e) {}
            // Day or night here is judged from the alarm time, independently of the prefix chosen
            // at parse time.
            if (Weather.isNightTime(alarmTime)) {
                // Assumes the drawable ids run consecutively from weather_night_pic00, so an index
                // of 3 gives that id plus 3.
                icon = icon_idx + R.drawable.weather_night_pic00;
            } else {
                icon = icon_idx + R.drawable.weather_day_pic00;
            }
        }
        return icon;
    }
}
