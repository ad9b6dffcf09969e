/*
 * Drives a location client in high-accuracy mode with GPS on, asking for a fix every 10 seconds.
 * It hands the first usable fix to a LocCallback and saves every usable fix through
 * SPUtils.saveLoc. A caller builds it with a context and callback, then calls start to configure
 * and begin updates and stop to end them.
 */
package com.ixnetix.emianbao.location;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位工具类
 */
public class LocationUtils {
    private Context context;
    /**
     * Starts true and becomes false after the first usable fix, and nothing resets it. A later
     * start on the same instance therefore never calls back again.
     */
    private boolean isFirst = true;
    private LocationClient locClient;
    private LocCallback lCallback;

    public LocationUtils(Context context, LocCallback locCallback) {
        this.context = context;
        locClient = new LocationClient(this.context);
        this.lCallback = locCallback;
    }

    public void start() {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");// 设置返回值坐标类型为百度经纬度
        option.setOpenGps(true);// 打开GPS辅助定位
        option.setIsNeedAddress(false);// 返回的定位结果不包含地址信息
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度模式
        // The interval is in milliseconds, so 10000 requests a fix every 10 seconds.
        option.setScanSpan(10000);// 设置定位时间间隔
        locClient.setLocOption(option);// 设置定位参数
        locClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    double la = location.getLatitude();
                    double lo = location.getLongitude();
                    Log.i("info", "--" + la+","+lo);
                    // A fix counts only when both coordinates are above zero, which drops zero
                    // results and any position south of the equator or west of Greenwich.
                    if (la>0&&lo>0) {
                        if (isFirst) {
                            // The callback takes longitude first, matching LocCallback, while
                            // saveLoc below takes latitude first.
                            lCallback.response(lo, la);
                        }
                        isFirst = false;
                        SPUtils.saveLoc(context,la,lo);
                    }
                }
            }
        });
        locClient.start();// 开启定位监听
    }

    public void stop() {
        locClient.stop();
    }

    public interface LocCallback {
        /**
         * Longitude comes first, then latitude.
         */
        void response(double currentLongitude, double currentLantitude);
    }
}
