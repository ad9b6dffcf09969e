// Stand-in for the Baidu location and map SDK (a device location fix, a map renderer, a geocoding server), which can't be had here: only what the app calls.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Once started, hands the device's fix to its listeners on the main thread, then again every scan
 * span (when it is 1000 ms or more) until stopped. The device here has no receiver: its position
 * is the setting baidu.location ("latitude,longitude", default 36.6512,117.1201), read at each fix.
 */
public class LocationClient {

    public static final String SETTING = "baidu.location";
    static final String DEFAULT_POSITION = "36.6512,117.1201";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            String[] position = System.getProperty(SETTING, DEFAULT_POSITION).split(",");
            BDLocation location = new BDLocation(Double.parseDouble(position[0].trim()),
                    Double.parseDouble(position[1].trim()), 30f);
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                l.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(fix);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }
}
