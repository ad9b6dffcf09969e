/*
 * Tests the auction tab's two list pages, AuctionRim and AuctionState, reached through
 * MainActivity's fragment managers. It covers paging on scroll, pull refresh, search by bundle
 * number, and the header tabs kept in step with a ViewPager. It also covers opening TablesActivity
 * from a row, a page request that fails, null fields, and destroying the screen while a page is
 * loading. rows counts data rows without footers, and text reads one TextView of a row.
 */
package com.ixnetix.emianbao.user;

import static com.ixnetix.emianbao.Backend.click;
import static com.ixnetix.emianbao.Backend.drag;
import static com.ixnetix.emianbao.Backend.scrollToEnd;
import static com.ixnetix.emianbao.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.ixnetix.emianbao.Backend;
import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.activity.TablesActivity;
import com.ixnetix.emianbao.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuctionTabTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void nearbyAndStatusPagesLoadPageSearchAndOpenTheirBundles() {
        // Adds copies of bundle 12 to the mains table. The expected counts below (10, 20, then 25)
        // show pages of ten rows and a short last page.
        backend.copy("mains", "mainid", "12", 13);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.auction));
        // Fragment 1 belongs to the auction tab; its child manager holds the nearby page first and
        // the status page second.
        Fragment auction = main.getSupportFragmentManager().getFragments().get(1);
        List<Fragment> pages = auction.getChildFragmentManager().getFragments();
        final AuctionRim rim = (AuctionRim) pages.get(0);
        final AuctionState state = (AuctionState) pages.get(1);

        // Each page loads its own first ten rows, so the test waits for both lists.
        waitFor(() -> rows(rim.mLst) == 10 && rows(state.mLst) == 10);
        View nearest = rim.mLst.getChildAt(0);
        assertEquals("仓库名称：济南历城棉花库", text(nearest, R.id.au_site_d));
        assertEquals("6km", text(nearest, R.id.au_distance_j));
        // Each scroll to the end loads the next page, so the list grows 10 → 20 → 25, and the
        // short last page ends the paging.
        scrollToEnd(rim.mLst);
        waitFor(() -> rows(rim.mLst) == 20);
        scrollToEnd(rim.mLst);
        waitFor(() -> rows(rim.mLst) == 25);
        // A refresh drops the loaded rows and starts again from the first page of ten.
        rim.onRefresh();
        waitFor(() -> !rim.mSrl.isRefreshing() && rows(rim.mLst) == 10);
        scrollToEnd(rim.mLst);
        waitFor(() -> rows(rim.mLst) == 20);

        View root = auction.getView();
        EditText search = (EditText) root.findViewById(R.id.activity_charter_search_et);
        search.setText("65001161007");
        // The search runs on the editor action, not on text change; this bundle number matches a
        // single row.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(rim.mLst) == 1);
        TextView nearby = (TextView) root.findViewById(R.id.message_tv01);
        TextView status = (TextView) root.findViewById(R.id.message_tv02);
        ViewPager pager = (ViewPager) root.findViewById(R.id.viewPager);
        // Dragging left by 80% of the pager's width moves to the status page, and the tab
        // indicator message_tab0 slides right with it.
        drag(pager, -pager.getWidth() * 0.8f, 0);
        assertTrue(root.findViewById(R.id.message_tab0).getTranslationX() > 0);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(status.isSelected());
        assertFalse(nearby.isSelected());
        click(nearby);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(nearby.isSelected());
        assertFalse(status.isSelected());
        click(status);

        scrollToEnd(state.mLst);
        waitFor(() -> rows(state.mLst) == 20);
        // The search text is still in the box, so searching again filters the status page too, and
        // the nearby page keeps its single row.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(state.mLst) == 1);
        assertEquals(1, rows(rim.mLst));
        // Tapping the matching row must open TablesActivity with that bundle's mainId, 1, and its
        // bundle number.
        click(state.mLst.getChildAt(0).findViewById(R.id.linear_item));
        Intent table = shadowOf(main).getNextStartedActivity();
        assertEquals(TablesActivity.class.getName(), table.getComponent().getClassName());
        assertEquals(1, table.getIntExtra("mainId", -1));
        assertEquals("65001161007", table.getStringExtra("bundlenum"));

        // A number with no match shows the empty-state layout. An empty search then restores
        // unfiltered paging with the same 10/20/25 steps.
        search.setText("99999");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> state.mLytNoData.getVisibility() == View.VISIBLE);
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(state.mLst) == 10);
        scrollToEnd(state.mLst);
        waitFor(() -> rows(state.mLst) == 20);
        scrollToEnd(state.mLst);
        waitFor(() -> rows(state.mLst) == 25);
    }

    @Test
    public void aPageThatFailsIsAskedForAgainARowShowsOnlyItsOwnFieldsAndLeavingDropsAPendingPage() {
        backend.copy("mains", "mainid", "12", 13);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        click(screen.get().findViewById(R.id.auction));
        List<Fragment> pages = screen.get().getSupportFragmentManager().getFragments().get(1)
                .getChildFragmentManager().getFragments();
        final AuctionRim rim = (AuctionRim) pages.get(0);
        final AuctionState state = (AuctionState) pages.get(1);
        waitFor(() -> rows(rim.mLst) == 10 && rows(state.mLst) == 10);
        View rimRow = rim.mLst.getChildAt(0), stateRow = state.mLst.getChildAt(0);

        // The helper makes a page request for mains fail and then scrolls again. The list must
        // still reach 20 rows, so the failed page is requested again rather than skipped.
        backend.failAPageThenScrollAgain("mains", "createtime", rim.mLst);
        waitFor(() -> rows(rim.mLst) == 20);

        // Clears grade, mainweight and sellstatus in every bundle; after the refresh, those rows
        // must show empty text.
        for (JsonObject bundle : backend.store().table("mains")) {
            for (String field : new String[] { "grade", "mainweight", "sellstatus" }) {
                bundle.add(field, JsonNull.INSTANCE);
            }
        }
        rim.onRefresh();
        state.onRefresh();
        waitFor(() -> rows(rim.mLst) == 10 && rows(state.mLst) == 10 && !state.mSrl.isRefreshing());
        for (ListView list : new ListView[] { rim.mLst, state.mLst }) {
            // The rows saved earlier are passed back as convertView, so this checks that rebinding
            // a reused row clears the old quality and status text instead of keeping it.
            View rebound = list.getAdapter().getView(0, list == rim.mLst ? rimRow : stateRow, list);
            for (int id : new int[] { R.id.au_quality_z, R.id.au_quality_l, R.id.au_state_z }) {
                assertEquals("", text(rebound, id));
            }
        }

        // Switches to the status page and scrolls to start a page load, then destroys the screen.
        // Idling for 2 s lets that pending reply arrive after the screen is gone.
        click(screen.get().findViewById(R.id.message_tv02));
        scrollToEnd(state.mLst);
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static int rows(ListView list) {
        // A null adapter counts as zero rows. With footers, the ListView returns a wrapping
        // adapter whose count includes them; for example, 10 items plus one footer gives 11, and
        // 11 − 1 = 10.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
