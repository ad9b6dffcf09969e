/*
 * Drives the message board of the main screen under Robolectric against the Backend rule's
 * in-memory tables. It checks what each row kind shows, how rows open and dial, how the filter
 * menu narrows the list, and how paging, refresh, the empty page and a failed load behave. Each
 * test builds MainActivity, taps the message tab and takes the fragment at index 3 of the support
 * fragment manager. It then polls with waitFor, because rows appear only once the asynchronous
 * load answers. Tables are edited in place before or between loads so the next request sees the
 * change.
 */
package com.ixnetix.emianbao.fragment;

import static com.ixnetix.emianbao.Backend.click;
import static com.ixnetix.emianbao.Backend.scrollToEnd;
import static com.ixnetix.emianbao.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.ixnetix.emianbao.Backend;
import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * A missing id, or a view that is not a TextView, fails the test with an exception rather than
     * an assertion.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The adapter count includes footer views such as the loading footer, so they are subtracted:
     * 5 messages plus one footer give a count of 6 and 5 rows.
     */
    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void theBoardShowsBothKindsExpandsFiltersAndCalls() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.message));
        // Index 3 relies on the message board being the fourth fragment the manager holds once its
        // tab is tapped.
        final MessageFragment board = (MessageFragment) main.getSupportFragmentManager().getFragments().get(3);
        // The child-count check waits until at least two rows are laid out, since getChildAt
        // returns only views already on screen.
        waitFor(() -> rows(board.mLst) == 5 && board.mLst.getChildCount() > 1);

        // The first row is the logistics kind, which fills the logs_ fields with company, route
        // and contact and keeps logs_all hidden.
        View logistics = board.mLst.getChildAt(0);
        assertEquals("顺通物流", text(logistics, R.id.logs_end));
        assertEquals("优势线路：新疆—山东", text(logistics, R.id.logs_time));
        assertEquals("李强", text(logistics, R.id.logs_linkman));
        assertEquals(View.GONE, logistics.findViewById(R.id.logs_all).getVisibility());

        View request = board.mLst.getChildAt(1);
        // The expected date is formatted from the stored mesdeliverytme with the default locale
        // and time zone, so the check holds wherever the test runs.
        JsonObject saved = backend.store().find("messages", "messageid", "1");
        assertEquals("济南历城棉花库", text(request, R.id.logs_start));
        assertEquals("华棉纺织厂", text(request, R.id.logs_end));
        assertEquals("120吨", text(request, R.id.logs_count));
        assertEquals("3.54km", text(request, R.id.logs_distance));
        assertEquals("发货于" + new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
                .format(new Date(saved.get("mesdeliverytme").getAsLong())), text(request, R.id.logs_time));

        // Row 1 is looked up again after each tap because a tap may rebind the list; one tap shows
        // the isHide detail with the remark, and a second tap hides it.
        click(request.findViewById(R.id.linear_item));
        assertEquals(View.VISIBLE, board.mLst.getChildAt(1).findViewById(R.id.isHide).getVisibility());
        assertEquals("备注信息：上午提货，需叉车", text(board.mLst.getChildAt(1), R.id.referral_text));
        click(board.mLst.getChildAt(1).findViewById(R.id.linear_item));
        assertEquals(View.GONE, board.mLst.getChildAt(1).findViewById(R.id.isHide).getVisibility());

        // The dialog is dismissed so that later lookups of the latest dialog do not find it.
        click(board.mLst.getChildAt(1).findViewById(R.id.lin_phone));
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("13800000001", ((TextView) call.findViewById(R.id.call_phone_number)).getText().toString());
        call.dismiss();

        // Menu item 1 leaves 3 rows and item 2 leaves 2, which together make the 5 that item 0
        // brings back.
        filter(board, 1);
        waitFor(() -> rows(board.mLst) == 3);
        filter(board, 2);
        waitFor(() -> rows(board.mLst) == 2);
        filter(board, 0);
        waitFor(() -> rows(board.mLst) == 5);
    }

    /**
     * Opens the popup with the right-hand button and clicks a position in its R.id.pop list,
     * passing null for the view and the position as the id.
     */
    private static void filter(MessageFragment board, int item) {
        click(board.right);
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop);
        menu.performItemClick(null, item, item);
    }

    @Test
    public void theBoardPagesUntilAShortPageRefreshesAndShowsWhenEmpty() throws Exception {
        // Eight copies of message 4 make 13 messages, so the board loads a first page of 10 and
        // then a short page of 3 after scrolling.
        backend.copy("messages", "messageid", "4", 8);
        List<JsonObject> messages = backend.store().table("messages");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.message));
        final MessageFragment board = (MessageFragment) main.getSupportFragmentManager().getFragments().get(3);
        waitFor(() -> rows(board.mLst) == 10);
        scrollToEnd(board.mLst);
        waitFor(() -> rows(board.mLst) == 13);
        // Ten more rows are added after the short page; a further scroll must not fetch them,
        // which shows that paging stops once a page comes back short.
        for (int i = 0; i < 10; i++) {
            messages.add(messages.get(0).deepCopy());
        }
        scrollToEnd(board.mLst);
        // Two seconds of main-looper time, a short real sleep for any background request, then
        // another idle give a late page every chance to land before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, rows(board.mLst));

        // With the table empty, a refresh must swap the list for the no-data layout and end the
        // spinner; restoring one row and tapping retry brings the list back with that single row.
        JsonObject first = messages.get(0);
        messages.clear();
        board.onRefresh();
        waitFor(() -> board.mLytNoData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, board.mSrl.getVisibility());
        assertFalse(board.mSrl.isRefreshing());
        messages.add(first);
        click(board.getView().findViewById(R.id.common_click_retry_tv));
        waitFor(() -> rows(board.mLst) == 1 && board.mSrl.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, board.mLytNoData.getVisibility());
    }

    @Test
    public void aTappedRowOpensWhicheverWasOpenBeforeAndAMessageWithoutATimeShowsNone() {
        // The large createtime values put messages 1 and 2 first, with 1 ahead of 2, so row 1 is
        // the message whose mesdeliverytme is JSON null and whose time must show empty.
        backend.store().find("messages", "messageid", "1").addProperty("createtime", 4102444800000L);
        JsonObject untimed = backend.store().find("messages", "messageid", "2");
        untimed.addProperty("createtime", 4102444700000L);
        untimed.add("mesdeliverytme", JsonNull.INSTANCE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.message));
        final MessageFragment board = (MessageFragment) main.getSupportFragmentManager().getFragments().get(3);
        waitFor(() -> rows(board.mLst) == 5 && board.mLst.getChildCount() > 1);
        assertEquals("临清棉麻库", text(board.mLst.getChildAt(1), R.id.logs_start));
        assertEquals("", text(board.mLst.getChildAt(1), R.id.logs_time));

        // Opening row 1 closes row 0, so at most one row is open at a time.
        click(board.mLst.getChildAt(0).findViewById(R.id.linear_item));
        assertEquals(View.VISIBLE, board.mLst.getChildAt(0).findViewById(R.id.isHide).getVisibility());
        click(board.mLst.getChildAt(1).findViewById(R.id.linear_item));
        assertEquals(View.VISIBLE, board.mLst.getChildAt(1).findViewById(R.id.isHide).getVisibility());
        assertEquals(View.GONE, board.mLst.getChildAt(0).findViewById(R.id.isHide).getVisibility());
        // Rebinding row 1 through getView into its own view keeps it open, so the open position
        // survives the rebind.
        board.mLst.getAdapter().getView(1, board.mLst.getChildAt(1), board.mLst);
        assertEquals(View.VISIBLE, board.mLst.getChildAt(1).findViewById(R.id.isHide).getVisibility());
    }

    @Test
    public void aPageThatFailsToLoadStopsTheSpinnersAndIsAskedForAgain() {
        // Eighteen copies of message 4 give 23 messages; after a page that failed once, the next
        // scroll still reaches 20 rows.
        backend.copy("messages", "messageid", "4", 18);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.message));
        final MessageFragment board = (MessageFragment) main.getSupportFragmentManager().getFragments().get(3);
        waitFor(() -> rows(board.mLst) == 10);
        backend.failAPageThenScrollAgain("messages", "mesdesc", board.mLst);
        waitFor(() -> rows(board.mLst) == 20);

        // After the rename the refresh must still end with the spinner off; the spinner is turned
        // on by hand first, so the wait shows that the refresh path turned it off.
        backend.rename("messages", "mesdesc", "gone");
        board.mSrl.setRefreshing(true);
        board.onRefresh();
        waitFor(() -> !board.mSrl.isRefreshing());
    }
}
