/*
 * Tests the home fragment, taken as the first fragment of the main activity. It covers the ad
 * pager, the paged sale news list, pull to refresh, the hint shown when there is no news and a
 * news row with an empty title. The ad timer is driven by advancing the paused main looper. News
 * paging is driven by scrolling the outer scroll view to its bottom. The Backend's news table is
 * edited before the activity is built to set up each case.
 */
package com.ixnetix.emianbao.fragment;

import static com.ixnetix.emianbao.Backend.click;
import static com.ixnetix.emianbao.Backend.pullToRefresh;
import static com.ixnetix.emianbao.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixnetix.emianbao.Backend;
import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.activity.SellDetialActivity;
import com.ixnetix.emianbao.seek.MinuteSeekActivity1;
import com.ixnetix.emianbao.ui.BrowseActivity;
import com.ixnetix.emianbao.ui.MainActivity;
import com.renlavex.utils.CommonUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Rule
    public Backend backend = new Backend();

    static HomeFragment home(MainActivity main) {
        // Index 0 of the support fragment manager must be the HomeFragment.
        return (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void theAdsWrapAroundAdvanceAndOpenTheirPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final HomeFragment home = home(main);
        waitFor(() -> home.viewPager.getAdapter() != null);
        // Three ads become five pages: the last ad copied in front and the first copied at the
        // end, so the pager can loop.
        List<?> ads = ((HomeFragment.MyPagerAdapter) home.viewPager.getAdapter()).ads;
        String[] titles = new String[ads.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((com.renlavex.modle.AdModle) ads.get(i)).getAdtitle();
        }
        String a = "新棉上市，竞拍开启", b = "河北棉第2批公开出售", c = "仓储服务全面升级";
        assertEquals(java.util.Arrays.asList(c, a, b, c, a), java.util.Arrays.asList(titles));
        // The pager starts on page 1, the first real ad; the dots for the copied pages 0 and 4 are
        // hidden and dot 1 is selected.
        assertEquals(1, home.viewPager.getCurrentItem());
        assertEquals(View.GONE, home.indicater.getChildAt(0).getVisibility());
        assertEquals(View.GONE, home.indicater.getChildAt(4).getVisibility());
        assertTrue(home.indicater.getChildAt(1).isSelected());

        // Six seconds of looper time move the pager exactly one page, to 2, and move the selected
        // dot with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(2, home.viewPager.getCurrentItem());
        assertTrue(home.indicater.getChildAt(2).isSelected());

        // An ad tied to a sale opens SellDetialActivity with its sell id; the other opens
        // BrowseActivity with a page url.
        click(page(home, b));
        Intent sell = shadowOf(main).getNextStartedActivity();
        assertEquals(SellDetialActivity.class.getName(), sell.getComponent().getClassName());
        assertEquals(2, sell.getIntExtra("sellid", -1));
        click(page(home, a));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowseActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://203.0.113.10:80/emianbao/page/auction.html", web.getStringExtra("url"));
    }

    private static View page(HomeFragment home, String title) {
        // Only pages the pager currently holds as children are searched, matched by their
        // description text.
        for (int i = 0; i < home.viewPager.getChildCount(); i++) {
            View page = home.viewPager.getChildAt(i);
            if (title.equals(((TextView) page.findViewById(R.id.viewpager_desc_tv)).getText().toString())) {
                return page;
            }
        }
        throw new AssertionError("no page shows " + title);
    }

    @Test
    public void theSellNewsPageRefreshAndShowLetterPlaceholders() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final HomeFragment home = home(main);
        waitFor(() -> home.listView.getCount() == 10);
        View first = home.listView.getChildAt(0);
        assertEquals("山东棉第1批公开出售", text(first, R.id.title));
        assertEquals("本批共2捆，品质整齐，欢迎各纺织企业参与竞拍。", text(first, R.id.content));
        // The third row's news has no picture, so it shows a letter bitmap 80 dp wide, tagged with
        // the title's first character.
        View noPicture = home.listView.getChildAt(2);
        assertEquals("新疆棉第3批公开出售", text(noPicture, R.id.title));
        BitmapDrawable letter = (BitmapDrawable) ((android.widget.ImageView) noPicture.findViewById(R.id.image)).getDrawable();
        assertEquals(CommonUtils.dip2px(main, 80), letter.getBitmap().getWidth());
        assertEquals("新", ((View) noPicture.findViewById(R.id.image)).getTag());

        // One scroll loads the second page for 12 rows; the next finds no more, hides the footer
        // and leaves the count at 12.
        scrollToBottom(home);
        waitFor(() -> home.listView.getCount() == 12);
        scrollToBottom(home);
        waitFor(() -> home.pull_refresh_view.getVisibility() == View.GONE);
        assertEquals(12, home.listView.getCount());

        // Refreshing reloads from the first page, so the count falls back to 10.
        pullToRefresh(home.swipeRefresh);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> home.listView.getCount() == 10);

        click(home.getView().findViewById(R.id.jiansuo));
        assertEquals(MinuteSeekActivity1.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static void scrollToBottom(HomeFragment home) {
        // Scrolling to the top first makes the move to the bottom a real scroll change, which a
        // scrollTo to the current position would not produce.
        home.scrollView.scrollTo(0, 0);
        home.scrollView.scrollTo(0, home.scrollView.getChildAt(0).getHeight());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutNewsTheHintReloads() {
        // The test relies on table returning the list the backend serves from; it is cleared
        // before the activity is built so the first load is empty, and one row is kept to put
        // back.
        List<JsonObject> news = backend.store().table("news");
        JsonObject kept = news.get(0);
        news.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final HomeFragment home = home(main);
        waitFor(() -> home.rlRefresh.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.listView.getVisibility());
        news.add(kept);
        // The hint click reloads, and with the kept row back the list shows one row and hides the
        // refresh layout.
        click(home.tvHint);
        waitFor(() -> home.listView.getVisibility() == View.VISIBLE && home.listView.getCount() == 1);
        assertEquals(View.GONE, home.rlRefresh.getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void anUntitledNewsShowsNoLetterAndAFailedRefreshStopsTheSpinner() throws Exception {
        // With news 3's title emptied, its row shows no text and the image tag is the empty
        // string, so no letter is drawn.
        backend.store().find("news", "newsid", "3").addProperty("newstitle", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final HomeFragment home = home(main);
        waitFor(() -> home.listView.getCount() == 10);
        assertEquals("", text(home.listView.getChildAt(2), R.id.title));
        assertEquals("", home.listView.getChildAt(2).findViewById(R.id.image).getTag());

        // With news content stored under another key, a pull to refresh must still end with the
        // spinner stopped.
        backend.rename("news", "newscontent", "gone");
        pullToRefresh(home.swipeRefresh);
        waitFor(() -> !home.swipeRefresh.isRefreshing());
    }
}
