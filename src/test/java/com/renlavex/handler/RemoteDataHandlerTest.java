/*
 * Checks that RemoteDataHandler.asyncLoginPost still calls back when a request fails. The test
 * sends an empty form to a path named as not existing. The callback must deliver ResponseData
 * whose JSON is the empty string rather than null, and it must run on the main looper.
 */
package com.renlavex.handler;

import static com.ixnetix.emianbao.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.ixnetix.emianbao.Backend;
import com.renlavex.modle.ResponseData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RemoteDataHandlerTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void aFailedRequestAnswersEmptyOnTheMainThread() {
        // The AtomicReferences carry values out of the anonymous callback. json stays null until
        // dataLoaded runs, so the waitFor condition below tracks whether the callback has happened
        // at all.
        final AtomicReference<String> json = new AtomicReference<String>();
        final AtomicReference<Looper> looper = new AtomicReference<Looper>();
        RemoteDataHandler.asyncLoginPost("http://203.0.113.10:80/emianbao/no/such.json",
                new HashMap<String, String>(), new RemoteDataHandler.Callback() {
                    @Override
                    public void dataLoaded(ResponseData data) {
                        // Recording Looper.myLooper() inside the callback, then comparing it with
                        // the main looper afterwards, shows which thread delivered the answer.
                        looper.set(Looper.myLooper());
                        json.set(data.getJson());
                    }
                });
        waitFor(() -> json.get() != null);
        assertEquals("", json.get());
        assertSame(Looper.getMainLooper(), looper.get());
    }
}
