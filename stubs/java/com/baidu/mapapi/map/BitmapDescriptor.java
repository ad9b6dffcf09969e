// Stand-in for the Baidu location and map SDK (a device location fix, a map renderer, a geocoding server), which can't be had here: only what the app calls.
package com.baidu.mapapi.map;

/** A marker image; the app only declares one. */
public class BitmapDescriptor {
}
