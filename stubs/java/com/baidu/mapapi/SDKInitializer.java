// Stand-in for the Baidu location and map SDK (a device location fix, a map renderer, a geocoding server), which can't be had here: only what the app calls.
package com.baidu.mapapi;

import android.content.Context;

/** The map SDK's start-up; the stand-in needs none. */
public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
