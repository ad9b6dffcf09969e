// Stand-in for the Baidu location and map SDK (a device location fix, a map renderer, a geocoding server), which can't be had here: only what the app calls.
package com.baidu.mapapi.search.geocode;

/** The answer to a forward geocoding request, which the app never makes. */
public class GeoCodeResult {
}
