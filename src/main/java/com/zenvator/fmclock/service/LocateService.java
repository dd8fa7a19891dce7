/*
 * Finds the device's city through the Baidu location SDK and publishes it to the rest of the app.
 * onCreate makes one LocationClient with a listener. Each start, when any location provider is on,
 * schedules a task that sets the client's options and starts it, after one second and then once a
 * day. For each non-null result the listener strips a trailing 市 from the reported city and stops
 * the client, and either hands the name to applyCity or broadcasts LOCATE_FAILED. applyCity
 * matches the name against the local region table, stores the match in AppConfig and two
 * preference files, and broadcasts CITY_CHANGE.
 */
package com.zenvator.fmclock.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenvator.fmclock.DebugLog;
import com.zenvator.fmclock.region.City;
import com.zenvator.fmclock.region.RegionDao;
import com.zenvator.fmclock.util.AppConfig;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LocateService extends Service {

    // 定位SDK的核心类
    private LocationClient locationClient = null;

    /**
     * Null until a start finds a provider enabled, so onDestroy checks it before shutting it down.
     */
    private ScheduledExecutorService scheduler;

    // 定时请求地址线程
    private class LocationRequestTask implements Runnable {

        /**
         * Runs on the scheduler thread; the client is started again each period and stopped by the
         * listener after a non-null result. Failures, including a client that onCreate could not
         * build, are swallowed and the next period tries again.
         */
        public void run() {
            try {
                LocationClientOption option = new LocationClientOption();
                option.setAddrType("all");// 返回的定位结果包含地址信息
                option.setOpenGps(true);// 打开gps
                option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
                option.setPriority(2);// 设置定位优先级
                option.setProdName("FMClock");// 设置产品线名称

                locationClient.setLocOption(option);
                locationClient.start();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // 判断GPS或各种定位策略是否开启
    public boolean isLocationEnabled() {
        // Any exception, such as a missing location service, leaves the answer false, which makes
        // onStartCommand skip scheduling.
        boolean isOpen = false;
        try {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gps = lm
                    .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
            boolean network = lm
                    .isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
            boolean passive = lm
                    .isProviderEnabled(android.location.LocationManager.PASSIVE_PROVIDER);
            // One enabled provider is enough; the passive provider counts too.
            isOpen = gps || network || passive;
        } catch (Exception e) {
        }
        return isOpen;
    }

    // 定位监听
    private BDLocationListener locationListener = new LocationReceiver();

    // 定位服务回调处理
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            try {
                // A null result is only logged and the client is left running.
                if (location == null) {
                    DebugLog.log(null, "onReceiveLocation", getClass());
                } else {
                    DebugLog.log(null,
                            "百度地图1:" + location.getDistrict(), getClass());
                    String city = location.getCity();
                    if (!TextUtils.isEmpty(city)) {
                        // A name of n characters ending in 市 keeps its first n-1, so the stored
                        // and broadcast name lacks that suffix.
                        if (city.endsWith("市")) {
                            city = city.substring(0, city.length() - 1);
                        }
                        applyCity(city);
                    } else {
                        // An empty city still counts as a result: the app is told and the client
                        // is stopped below.
                        Intent f = new Intent(
                                "com.zenvator.fmclock.action.LOCATE_FAILED");
                        f.setPackage("com.zenvator.fmclock");
                        sendBroadcast(f);
                    }
                    // Stopping here ends this round; the scheduler starts the client again next
                    // period.
                    locationClient.stop();
                }
            } catch (Exception e) {
            }
        }

        /**
         * Same handling as onReceiveLocation, for results delivered through this callback.
         */
        public void onReceivePoi(BDLocation location) {
            try {
                if (location == null) {
                    DebugLog.log(null, "onReceivePoi", getClass());
                } else {
                    DebugLog.log(null,
                            "百度地图2:" + location.getDistrict(), getClass());
                    String city = location.getCity();
                    if (!TextUtils.isEmpty(city)) {
                        if (city.endsWith("市")) {
                            city = city.substring(0, city.length() - 1);
                        }
                        applyCity(city);
                    } else {
                        Intent f = new Intent(
                                "com.zenvator.fmclock.action.LOCATE_FAILED");
                        f.setPackage("com.zenvator.fmclock");
                        sendBroadcast(f);
                    }
                    locationClient.stop();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 创建定位服务
        try {
            // Built once per service instance; if construction throws, locationClient stays null
            // and each scheduled run fails inside the task's catch.
            locationClient = new LocationClient(this);
            locationClient.registerLocationListener(locationListener);
        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With every provider off, nothing is scheduled and any schedule from an earlier start
        // keeps running.
        if (isLocationEnabled()) {
            // 调度定位任务
            // A later start replaces the schedule that an earlier start made.
            if (scheduler != null) {
                scheduler.shutdown();
            }
            // One thread runs the task 1000 ms after this call, then every 3600*24*1000 =
            // 86,400,000 ms, which is one day.
            scheduler = Executors.newScheduledThreadPool(1);
            scheduler
                    .scheduleAtFixedRate(new LocationRequestTask(), 1000,
                            (long) 3600 * 24 * 1000,
                            TimeUnit.MILLISECONDS);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (scheduler != null) {
                scheduler.shutdown();
            }
        } catch (Exception e) {
        }
    }

    // 更新城市编号，发送通知
    private void applyCity(String city) {
        try {
            if (!TextUtils.isEmpty(city)) {
                // Set before the lookup, so an unmatched name still changes AppConfig.cityName but
                // nothing is saved or broadcast.
                AppConfig.cityName = city;

                City localCity = RegionDao.queryCityByName(this, city);
                if (localCity != null) {
                    SharedPreferences pref = getSharedPreferences(
                            AppConfig.configFileName, 0);
                    // cityName and provinceId take the City fields of the same names; the three PREF_
                    // keys below are written from these fields.
                    AppConfig.cityCode = localCity.cityId;
                    AppConfig.cityName = localCity.cityName;
                    AppConfig.provinceId = localCity.provinceId;
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("PREF_CITY_NAME",
                            AppConfig.cityName);
                    editor.putString("PREF_CITY_ID",
                            AppConfig.cityCode);
                    editor.putString("PREF_PROVINCE_ID",
                            AppConfig.provinceId);
                    editor.commit();

                    pref = PreferenceManager.getDefaultSharedPreferences(this);
                    editor = pref.edit();
                    // CITY_LOCATE and the broadcast use the stripped located name, which can
                    // differ from the matched City's cityName.
                    editor.putString("CITY_LOCATE", city);
                    editor.commit();

                    // setPackage limits delivery to receivers in this app package.
                    Intent broadcast = new Intent("com.zenvator.fmclock.action.CITY_CHANGE");
                    broadcast.setPackage("com.zenvator.fmclock");
                    broadcast.putExtra("CITY_NAME", city);
                    sendBroadcast(broadcast);
                }
            }
        } catch (Exception e) {
        }
    }
}
