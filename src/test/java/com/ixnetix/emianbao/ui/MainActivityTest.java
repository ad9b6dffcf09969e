/*
 * Checks MainActivity's tabbed shell under Robolectric: a five-page NoScrollViewPager driven by
 * five tab views, and a location saved through SPUtils. It also checks the double-back exit and
 * the offline banners (views with id rlNoNet) that open the wireless settings. visibleBanner uses
 * collect to gather every banner in the pager's view tree, then picks the one actually on screen,
 * since several pages may hold a view with that id.
 */
package com.ixnetix.emianbao.ui;

import static com.ixnetix.emianbao.Backend.click;
import static com.ixnetix.emianbao.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixnetix.emianbao.Backend;
import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.location.SPUtils;
import com.renlavex.widget.NoScrollViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Each tab's index in this array is the pager position it must select, as the loop below
     * checks.
     */
    private static final int[] TABS = { R.id.home, R.id.auction, R.id.warehouse, R.id.message, R.id.wode };

    @Test
    public void opensWithFiveTabsSwitchesThemAndClosesOnASecondBack() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NoScrollViewPager pager = (NoScrollViewPager) main.findViewById(R.id.FramePager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.home).isSelected());

        // The tabs are walked backwards, so the first click (the last tab) already moves away from
        // the starting page 0. After each click, exactly the clicked tab must be selected.
        for (int i = TABS.length - 1; i >= 0; i--) {
            click(main.findViewById(TABS[i]));
            assertEquals(i, pager.getCurrentItem());
            for (int j = 0; j < TABS.length; j++) {
                assertEquals(i == j, main.findViewById(TABS[j]).isSelected());
            }
        }

        // The location is stored asynchronously, so the test waits until x is no longer empty
        // before checking the fixed coordinates of the test setup.
        waitFor(() -> !"".equals(SPUtils.getLoc(main).get("x")));
        assertEquals("36.6512", SPUtils.getLoc(main).get("x"));
        assertEquals("117.1201", SPUtils.getLoc(main).get("y"));

        // The first back only shows the exit toast and keeps the activity open. A second back
        // right after it finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineTheTabShowsTheBannerWhichOpensTheWirelessSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports being offline. The four page tabs in the
        // loop must each show a tappable banner; the last tab is not checked.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int tab : new int[] { R.id.home, R.id.auction, R.id.warehouse, R.id.message }) {
            click(main.findViewById(tab));
            click(visibleBanner(main));
            // getNextStartedActivity also removes the intent it returns, so each pass checks only
            // the intent started by its own banner click.
            assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        }
        // Restores a connected Wi-Fi network, after which the home page must no longer show any
        // banner.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        click(main.findViewById(R.id.home));
        assertNull(visibleBanner(main));
    }

    /** The offline banner of the page on screen, or null. */
    private static View visibleBanner(MainActivity main) {
        List<View> banners = new ArrayList<View>();
        collect(main.findViewById(R.id.FramePager), banners);
        for (View banner : banners) {
            if (banner.isShown() && banner.getGlobalVisibleRect(new Rect())) {
                return banner;
            }
        }
        return null;
    }

    /**
     * A depth-first walk that adds every view whose id is rlNoNet, including the starting view
     * itself.
     */
    private static void collect(View view, List<View> found) {
        if (view.getId() == R.id.rlNoNet) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
