// Stand-in for the Baidu location and map SDK (a device location fix, a map renderer, a geocoding server), which can't be had here: only what the app calls.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

/**
 * Keeps the map's status; each status change is reported to the status listener on the main
 * thread, as start, change and finish.
 */
public class BaiduMap {

    /** Told when the map's status changes. */
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MapView view;
    private MapStatus status = new MapStatus(new LatLng(0, 0), 12);
    private OnMapStatusChangeListener listener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    /** The user's position; the stand-in marks only the centre. */
    public void setMyLocationData(MyLocationData data) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.listener = listener;
    }

    private void apply(MapStatusUpdate update) {
        LatLng target = update.status.target != null ? update.status.target : status.target;
        float zoom = update.status.zoom >= 0 ? update.status.zoom : status.zoom;
        final MapStatus changed = new MapStatus(target, zoom);
        status = changed;
        view.invalidate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onMapStatusChangeStart(changed);
                    listener.onMapStatusChange(changed);
                    listener.onMapStatusChangeFinish(changed);
                }
            }
        });
    }
}
