/*
 * Exercises the search screens MinuteSeekActivity1, MinuteSeekActivity and GuestAssessActivity,
 * and the SeekResult list they open. A choice is made by tapping a field and then calling choose,
 * which picks an entry from the latest popup. Tapping seek records an intent whose extras carry
 * the choices, some as ids such as the area codes and others as the shown text. SeekResult is then
 * built from such an intent, or from a bare one, and checked for sorting, paging, refresh, blanks
 * from null fields and the empty page. Each check polls with waitFor, because loads answer
 * asynchronously.
 */
package com.ixnetix.emianbao.seek;

import static com.ixnetix.emianbao.Backend.click;
import static com.ixnetix.emianbao.Backend.scrollToEnd;
import static com.ixnetix.emianbao.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.ixnetix.emianbao.Backend;
import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.activity.TablesActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public Backend backend = new Backend();

    /** Picks the choice with this text in the drop-down on screen. */
    static void choose(String text) {
        // Only the most recently shown popup is searched, so the field must be tapped first. An
        // entry matches when its toString equals the text, a real row view from getView is passed
        // with the click, and a missing entry fails the test.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        fail("no choice " + text);
    }

    @Test
    public void theDetailedSearchCollectsTheChoicesAndOpensTheResults() {
        final MinuteSeekActivity1 search = Robolectric.buildActivity(MinuteSeekActivity1.class).setup().get();
        // The five grade chips come from the conditions load, so this wait must finish before a
        // chip can be tapped.
        waitFor(() -> search.gradeView.getChildCount() == 5);
        // Each level's choices follow the level above: the city list under the chosen province
        // holds 3 entries.
        click(search.mType1);
        choose("2016");
        click(search.yieldAll);
        choose("新疆");
        click(search.areaAll);
        choose("新疆维吾尔自治区");
        click(search.areaAllTo);
        assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .<ListView>findViewById(R.id.listview).getAdapter().getCount());
        choose("阿克苏地区");
        click(search.areaAllThree);
        choose("阿克苏市");
        click(search.gradeView.getChildAt(1).findViewById(R.id.grade_re));
        search.start.setText("14000");
        search.end.setText("16000");
        assertEquals("阿克苏地区", search.areaTeTo.getText().toString());
        // The extras carry ids for yield and area, so 新疆 becomes 1, the province 2, the city 201
        // and the county 20101, while the year and grade pass as text.
        click(search.seek);
        Intent found = shadowOf(search).getNextStartedActivity();
        assertEquals(SeekResult.class.getName(), found.getComponent().getClassName());
        assertEquals("2016", found.getStringExtra("mText1_tv"));
        assertEquals("1", found.getStringExtra("yieldTe"));
        assertEquals("白棉2级", found.getStringExtra("gradeserie"));
        assertEquals("2", found.getStringExtra("areaId"));
        assertEquals("201", found.getStringExtra("areaIdTo"));
        assertEquals("20101", found.getStringExtra("areaIdThree"));
        // Choosing another province clears the city and county, both on screen and as empty
        // extras.
        click(search.areaAll);
        choose("山东省");
        assertEquals("", search.areaTeTo.getText().toString());
        assertEquals("", search.areaTeThree.getText().toString());
        click(search.seek);
        Intent moved = shadowOf(search).getNextStartedActivity();
        assertEquals("", moved.getStringExtra("areaIdTo"));
        assertEquals("", moved.getStringExtra("areaIdThree"));

        // Clearing empties every field and sets the chosen grade chip back to the grey 0xff666666,
        // so no grade is sent.
        click(search.empty);
        for (TextView field : new TextView[] { search.mText1_tv, search.yieldTe, search.areaTe, search.areaTeTo,
                search.start, search.end }) {
            assertEquals("", field.getText().toString());
        }
        assertEquals(0xff666666, ((TextView) search.gradeView.getChildAt(1).findViewById(R.id.grade_text))
                .getCurrentTextColor());
        click(search.seek);
        assertEquals("", shadowOf(search).getNextStartedActivity().getStringExtra("gradeserie"));

        // The first recorded intent, with every choice set, finds 3 bundles. Sorting by price puts
        // 15770.00元 first, and choosing a time order resets the price label to 全部价格.
        final SeekResult result = Robolectric.buildActivity(SeekResult.class, found).setup().get();
        waitFor(() -> rows(result) == 3);
        assertEquals("65001161007", text(result.mLst.getChildAt(0), R.id.au_mark_h));
        click(result.priceAll);
        choose("价格从高到低");
        waitFor(() -> rows(result) == 3 && "15770.00元".equals(text(result.mLst.getChildAt(0), R.id.au_money_q)));
        click(result.timeAll);
        choose("最晚时间");
        assertEquals("全部价格", result.priceText.getText().toString());
        waitFor(() -> "65001161063".equals(text(result.mLst.getChildAt(0), R.id.au_mark_h)));
        // Tapping a result opens TablesActivity with that bundle's mainId, here 9.
        click(result.mLst.getChildAt(0).findViewById(R.id.linear_item));
        Intent table = shadowOf(result).getNextStartedActivity();
        assertEquals(TablesActivity.class.getName(), table.getComponent().getClassName());
        assertEquals(9, table.getIntExtra("mainId", -1));
    }

    @Test
    public void allResultsComeInPagesAndNoMatchShowsTheEmptyPage() {
        // Thirteen copies of main 12 make 25 bundles for a search with no extras, paged as 10, 10
        // and 5; a refresh starts again at 10.
        backend.copy("mains", "mainid", "12", 13);
        final SeekResult all = Robolectric.buildActivity(SeekResult.class, new Intent()).setup().get();
        waitFor(() -> rows(all) == 10);
        scrollToEnd(all.mLst);
        waitFor(() -> rows(all) == 20);
        scrollToEnd(all.mLst);
        waitFor(() -> rows(all) == 25);
        all.onRefresh();
        waitFor(() -> !all.mSrl.isRefreshing() && rows(all) == 10);
        backend.failAPageThenScrollAgain("mains", "createtime", all.mLst);
        waitFor(() -> rows(all) == 20);

        // With grade, mainweight and sellstatus null in every bundle, rebinding the first row into
        // the view that showed earlier values must blank all three labels.
        View shown = all.mLst.getChildAt(0);
        for (JsonObject bundle : backend.store().table("mains")) {
            for (String field : new String[] { "grade", "mainweight", "sellstatus" }) {
                bundle.add(field, JsonNull.INSTANCE);
            }
        }
        all.onRefresh();
        waitFor(() -> !all.mSrl.isRefreshing() && rows(all) == 10);
        View rebound = all.mLst.getAdapter().getView(0, shown, all.mLst);
        for (int id : new int[] { R.id.au_quality_z, R.id.au_quality_l, R.id.au_state_z }) {
            assertEquals("", text(rebound, id));
        }

        // A numberEd that matches nothing shows the no-data layout in place of the list.
        final SeekResult none = Robolectric.buildActivity(SeekResult.class,
                new Intent().putExtra("numberEd", "99999")).setup().get();
        waitFor(() -> none.mLytNoData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.mSrl.getVisibility());
    }

    @Test
    public void theOtherSearchScreensFillTheirChoicesFromTheConditions() {
        // Unlike MinuteSeekActivity1, this screen sends the yield as its text. The range choices
        // are split at the dash and the mm unit is dropped from the length, so 27-28.9mm gives 27
        // and 28.9.
        final MinuteSeekActivity old = Robolectric.buildActivity(MinuteSeekActivity.class).setup().get();
        waitFor(() -> old.gradeView.getChildCount() == 5);
        click(old.yieldAll);
        choose("山东");
        click(old.areaAll);
        choose("山东省");
        assertEquals("山东省", old.areaTe.getText().toString());
        click(old.gradeView.getChildAt(2).findViewById(R.id.grade_re));
        click(old.seek);
        Intent found = shadowOf(old).getNextStartedActivity();
        assertEquals("山东", found.getStringExtra("yieldTe"));
        assertEquals("白棉3级", found.getStringExtra("gradeserie"));
        click(old.valueAll);
        choose("4.0-4.4");
        click(old.lengthAll);
        choose("27-28.9mm");
        click(old.seek);
        Intent measured = shadowOf(old).getNextStartedActivity();
        assertEquals("4.0", measured.getStringExtra("mavaluemin"));
        assertEquals("4.4", measured.getStringExtra("mavaluemax"));
        assertEquals("27", measured.getStringExtra("lengthmin"));
        assertEquals("28.9", measured.getStringExtra("lengthmax"));
        // Clearing sends an empty grade and empty range bounds.
        click(old.empty);
        click(old.seek);
        Intent cleared = shadowOf(old).getNextStartedActivity();
        for (String extra : new String[] { "gradeserie", "mavaluemin", "mavaluemax", "lengthmin", "lengthmax" }) {
            assertEquals("", cleared.getStringExtra(extra));
        }

        GuestAssessActivity guest = Robolectric.buildActivity(GuestAssessActivity.class).setup().get();
        // The yield popup is reopened on each poll until it lists 3 choices, since the choices
        // arrive after the screen opens.
        waitFor(() -> {
            click(guest.yieldAll);
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .<ListView>findViewById(R.id.listview).getAdapter().getCount() == 3;
        });
        choose("河北");
        assertEquals("河北", guest.yieldTe.getText().toString());
        click(guest.areaAllThree);
        choose("库尔勒市");
        assertEquals("库尔勒市", guest.areaTeThree.getText().toString());
        click(guest.mType1);
        choose("好评");
        assertEquals("好评", guest.mText1_tv.getText().toString());
        // The orders adapter must still build a row from an empty JSON object.
        ListView orders = new ListView(guest);
        assertNotNull(guest.new GuestOrdersAdapter(guest, new JSONArray().put(new JSONObject())).getView(0, null, orders));
    }

    @Test
    public void withoutItsChoicesTheDetailedSearchStillClearsAndSearches() {
        // With no grade choices in the conditions, the screen must still finish loading, clear its
        // fields and start a search.
        backend.store().conditions().remove("grade");
        final MinuteSeekActivity1 search = Robolectric.buildActivity(MinuteSeekActivity1.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(search.empty);
        click(search.seek);
        assertEquals(SeekResult.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The list has no adapter until the first load answers, so this counts 0 rather than failing.
     */
    static int rows(SeekResult result) {
        return result.mLst.getAdapter() == null ? 0
                : result.mLst.getAdapter().getCount() - result.mLst.getFooterViewsCount();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
