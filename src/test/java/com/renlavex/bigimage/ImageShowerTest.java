/*
 * Checks under Robolectric that ImageShower, started with an imageUrl extra on the Backend rule's
 * host, has made an ImageLoadingDialog that is no longer showing once setup() returns. It then
 * checks that the fetched 64 by 48 bitmap ends up in imgView, and that a touch finishes the
 * activity.
 */
package com.renlavex.bigimage;

import static com.ixnetix.emianbao.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ixnetix.emianbao.Backend;
import com.ixnetix.emianbao.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ImageShowerTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void theBigImageLoadsFromTheBackendAndATouchCloses() {
        final ImageShower shower = Robolectric.buildActivity(ImageShower.class, new Intent()
                .putExtra("imageUrl", "http://203.0.113.10:80/emianbao/pic/big.png")).setup().get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageLoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        final ImageView image = (ImageView) shower.findViewById(R.id.imgView);
        // Requiring width 64 as well as a BitmapDrawable keeps the wait going until this image's
        // bitmap is in place, rather than any other drawable the view holds. After that the height
        // can be asserted directly.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);
        assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10), with equal down and event times and no UP after it, is
        // enough for the activity to start finishing.
        shower.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(shower.isFinishing());
    }
}
