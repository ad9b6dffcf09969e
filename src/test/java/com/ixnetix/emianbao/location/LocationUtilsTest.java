/*
 * Checks that LocationUtils passes on the first usable fix once, saves every usable fix through
 * SPUtils, and stops saving after stop. The location client here takes its position from the
 * system property named by LocationClient.SETTING, given as "latitude,longitude". Fixes arrive as
 * main-looper time is advanced.
 */
package com.ixnetix.emianbao.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.baidu.location.LocationClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

    @After
    public void forgetThePosition() {
        // Clearing the property keeps one test's position from leaking into the next.
        System.clearProperty(LocationClient.SETTING);
    }

    private static void fixesFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void reportsTheFirstRealFixOnceSavesEachAndStops() {
        Context context = RuntimeEnvironment.getApplication();
        final List<double[]> reported = new ArrayList<double[]>();
        LocationUtils location = new LocationUtils(context, new LocationUtils.LocCallback() {
            @Override
            public void response(double longitude, double latitude) {
                reported.add(new double[] { longitude, latitude });
            }
        });
        // A latitude of 0 counts as no fix: nothing is reported and x stays empty. The callback
        // gets longitude first, while x stores latitude and y stores longitude. A later fix
        // updates x without a second report.
        System.setProperty(LocationClient.SETTING, "0,117.1");
        location.start();
        fixesFor(1);
        assertEquals(0, reported.size());
        assertEquals("", SPUtils.getLoc(context).get("x"));

        System.setProperty(LocationClient.SETTING, "36.7,117.1");
        fixesFor(10);
        assertEquals(1, reported.size());
        assertEquals(117.1, reported.get(0)[0], 0);
        assertEquals(36.7, reported.get(0)[1], 0);
        assertEquals("36.7", SPUtils.getLoc(context).get("x"));
        assertEquals("117.1", SPUtils.getLoc(context).get("y"));

        System.setProperty(LocationClient.SETTING, "37.5,118.2");
        fixesFor(10);
        assertEquals(1, reported.size());
        assertEquals("37.5", SPUtils.getLoc(context).get("x"));

        // After stop, thirty more seconds with a new position leave the saved x unchanged.
        location.stop();
        System.setProperty(LocationClient.SETTING, "38.1,119.3");
        fixesFor(30);
        assertEquals("37.5", SPUtils.getLoc(context).get("x"));
    }
}
