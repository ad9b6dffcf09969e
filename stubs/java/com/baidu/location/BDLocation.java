// Stand-in for the Baidu location and map SDK (a device location fix, a map renderer, a geocoding server), which can't be had here: only what the app calls.
package com.baidu.location;

/** One location fix. */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;

    public BDLocation(double latitude, double longitude, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }
}
