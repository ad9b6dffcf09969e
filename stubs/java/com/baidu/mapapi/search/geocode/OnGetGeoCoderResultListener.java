// Stand-in for the Baidu location and map SDK (a device location fix, a map renderer, a geocoding server), which can't be had here: only what the app calls.
package com.baidu.mapapi.search.geocode;

/** Receives a GeoCoder's answers. */
public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
