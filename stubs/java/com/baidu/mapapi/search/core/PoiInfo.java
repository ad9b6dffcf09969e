// Stand-in for the Baidu location and map SDK (a device location fix, a map renderer, a geocoding server), which can't be had here: only what the app calls.
package com.baidu.mapapi.search.core;

/** A place near a point. */
public class PoiInfo {
    public String name;
    public String address;
}
