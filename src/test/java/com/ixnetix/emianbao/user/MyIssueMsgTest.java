/*
 * Exercises the user's own request list (MyIssueMsg), reached from MainActivity's profile tab and
 * filled from the Backend rule. The first test pads the messages table and then walks through
 * paging, expanding a row, editing through CompileIssueActivity, deleting, and the header button
 * that jumps to the warehouse tab. The second test checks that only one row stays expanded, that
 * null fields bind as empty text, and that a refresh over a renamed column still stops its
 * spinner. Both tests read the activity's mLst and mSrl fields directly and wait on rows(),
 * because loads finish asynchronously.
 */
package com.ixnetix.emianbao.user;

import static com.ixnetix.emianbao.Backend.click;
import static com.ixnetix.emianbao.Backend.pullToRefresh;
import static com.ixnetix.emianbao.Backend.scrollToEnd;
import static com.ixnetix.emianbao.Backend.scrollToTop;
import static com.ixnetix.emianbao.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MyIssueMsgTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Reads the text of a TextView inside a list row; the cast fails if the id belongs to some
     * other kind of view.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void myRequestsExpandEditDeleteAndLeadToTheWarehouses() {
        // Adds copies modelled on message 2 so the list spans several pages; the later counts of
        // 10, 20 and 22 (the last after one delete) depend on this number.
        backend.copy("messages", "messageid", "2", 21);
        backend.signIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.wode));
        click(main.findViewById(R.id.rlMyProject));
        // Robolectric only records the started intent, so the test checks its target and then
        // builds the activity from it by hand.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MyIssueMsg.class.getName(), open.getComponent().getClassName());
        final MyIssueMsg mine = Robolectric.buildActivity(MyIssueMsg.class, open).setup().get();
        // Both conditions are needed: a full first page, and laid-out children, because getChildAt
        // returns null until the ListView has laid out rows.
        waitFor(() -> rows(mine) == 10 && mine.mLst.getChildCount() > 2);
        View first = mine.mLst.getChildAt(0);
        assertEquals("济南历城棉花库", text(first, R.id.logs_start));
        assertEquals("120吨", text(first, R.id.logs_count));
        assertEquals("3.54km", text(first, R.id.logs_distance));
        assertEquals("临清棉麻库", text(mine.mLst.getChildAt(1), R.id.logs_start));
        // Tapping the item area makes that row's hidden isHide block visible.
        click(first.findViewById(R.id.linear_item));
        assertEquals(View.VISIBLE, mine.mLst.getChildAt(0).findViewById(R.id.isHide).getVisibility());
        // Reaching the end loads the next page; scrolling back up is needed so that getChildAt(0)
        // again refers to the first message.
        scrollToEnd(mine.mLst);
        waitFor(() -> rows(mine) == 20);
        scrollToTop(mine.mLst);

        click(mine.mLst.getChildAt(0).findViewById(R.id.compile));
        Intent edit = shadowOf(mine).getNextStartedActivity();
        final CompileIssueActivity form = Robolectric.buildActivity(CompileIssueActivity.class, edit).setup().get();
        // The expected date is formatted from the stored milliseconds with the same pattern and
        // default locale, so the check holds in any timezone.
        long delivery = backend.store().find("messages", "messageid", "1").get("mesdeliverytme").getAsLong();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(delivery));
        assertEquals("华棉纺织厂", form.target_factory.getText().toString());
        assertEquals("120", form.sum.getText().toString());
        assertEquals("张华", form.contacts.getText().toString());
        assertEquals(day, form.time.getText().toString());
        // A blank contact must be refused with a toast, and the form stays open.
        form.contacts.setText("");
        click(form.commit);
        assertEquals("联系人未填写", ShadowToast.getTextOfLatestToast());
        form.contacts.setText("张华");
        form.sum.setText("150");
        click(form.commit);
        waitFor(form::isFinishing);
        assertEquals("编辑信息成功", ShadowToast.getTextOfLatestToast());
        JsonObject saved = backend.store().find("messages", "messageid", "1");
        assertEquals("150", saved.get("messhipmentsnum").getAsString());
        assertEquals(day, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(saved.get("mesdeliverytme").getAsLong())));
        // After the save the list starts again from page one, so it is back at 10 rows and shows
        // the new quantity with its unit suffix.
        waitFor(() -> rows(mine) == 10 && "150吨".equals(text(mine.mLst.getChildAt(0), R.id.logs_count)));

        scrollToEnd(mine.mLst);
        waitFor(() -> rows(mine) == 20);
        scrollToTop(mine.mLst);
        // Deleting reloads the first page; the next two scrolls must then give 20 and 22 rows, one
        // fewer than before the delete.
        click(mine.mLst.getChildAt(0).findViewById(R.id.delete));
        waitFor(() -> rows(mine) == 10);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(backend.store().find("messages", "messageid", "1"));
        scrollToEnd(mine.mLst);
        waitFor(() -> rows(mine) == 20);
        scrollToEnd(mine.mLst);
        waitFor(() -> rows(mine) == 22);

        // The right header button closes this screen and moves MainActivity's pager to index 2
        // with the warehouse tab selected.
        mine.findViewById(R.id.tvRight).performClick();
        assertTrue(mine.isFinishing());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.FramePager)).getCurrentItem());
        assertTrue(main.findViewById(R.id.warehouse).isSelected());
    }

    @Test
    public void aTappedRowOpensARowShowsOnlyItsOwnFieldsAndAFailedRefreshStops() throws Exception {
        backend.signIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.wode));
        click(main.findViewById(R.id.rlMyProject));
        final MyIssueMsg mine = Robolectric.buildActivity(MyIssueMsg.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // With no padding, user 1 has exactly two requests.
        waitFor(() -> rows(mine) == 2 && mine.mLst.getChildCount() >= 2);
        click(mine.mLst.getChildAt(0).findViewById(R.id.linear_item));
        // Expanding the second row must collapse the first, so at most one row is open at a time.
        click(mine.mLst.getChildAt(1).findViewById(R.id.linear_item));
        assertEquals(View.VISIBLE, mine.mLst.getChildAt(1).findViewById(R.id.isHide).getVisibility());
        assertEquals(View.GONE, mine.mLst.getChildAt(0).findViewById(R.id.isHide).getVisibility());

        // The first row's view is kept so it can be passed back to the adapter as a recycled
        // convertView.
        View shown = mine.mLst.getChildAt(0);
        for (JsonObject message : backend.store().table("messages")) {
            // Nulling these two fields in every message checks that the rebound row shows empty
            // strings for them.
            message.add("mesdepotname", JsonNull.INSTANCE);
            message.add("mescantacts", JsonNull.INSTANCE);
        }
        pullToRefresh(mine.mSrl);
        waitFor(() -> !mine.mSrl.isRefreshing());
        // getView is called directly with the old view, which forces a fresh bind whether or not
        // the ListView has laid out again.
        View rebound = mine.mLst.getAdapter().getView(0, shown, mine.mLst);
        assertEquals("", text(rebound, R.id.logs_start));
        assertEquals("", text(rebound, R.id.logs_linkman));

        // Renaming the description column changes the data the next refresh reads; the test only
        // requires the refresh indicator to turn off.
        backend.rename("messages", "mesdesc", "gone");
        pullToRefresh(mine.mSrl);
        waitFor(() -> !mine.mSrl.isRefreshing());
    }

    /**
     * Adapter items minus footer views, so a loading footer is not counted; 0 before any adapter
     * is set.
     */
    static int rows(MyIssueMsg mine) {
        return mine.mLst.getAdapter() == null ? 0 : mine.mLst.getAdapter().getCount() - mine.mLst.getFooterViewsCount();
    }
}
