// Stand-in for the Baidu location and map SDK (a device location fix, a map renderer, a geocoding server), which can't be had here: only what the app calls.
package com.baidu.location;

/** Receives the fixes of a LocationClient it is registered with. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
