package com.ixnetix.emianbao.seek;

import static com.ixnetix.emianbao.Backend.click;
import static com.ixnetix.emianbao.Backend.scrollToEnd;
import static com.ixnetix.emianbao.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnetix.emianbao.Backend;
import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.activity.TablesActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public Backend backend = new Backend();

    /** Picks the choice with this text in the drop-down on screen. */
    static void choose(String text) {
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
        waitFor(() -> search.gradeView.getChildCount() == 5);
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
        click(search.seek);
        Intent found = shadowOf(search).getNextStartedActivity();
        assertEquals(SeekResult.class.getName(), found.getComponent().getClassName());
        assertEquals("2016", found.getStringExtra("mText1_tv"));
        assertEquals("1", found.getStringExtra("yieldTe"));
        assertEquals("白棉2级", found.getStringExtra("gradeserie"));
        assertEquals("2", found.getStringExtra("areaId"));
        assertEquals("201", found.getStringExtra("areaIdTo"));
        assertEquals("20101", found.getStringExtra("areaIdThree"));

        click(search.empty);
        for (TextView field : new TextView[] { search.mText1_tv, search.yieldTe, search.areaTe, search.areaTeTo,
                search.start, search.end }) {
            assertEquals("", field.getText().toString());
        }
        assertEquals(0xff666666, ((TextView) search.gradeView.getChildAt(1).findViewById(R.id.grade_text))
                .getCurrentTextColor());
        click(search.seek);
        assertEquals("", shadowOf(search).getNextStartedActivity().getStringExtra("gradeserie"));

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
        click(result.mLst.getChildAt(0).findViewById(R.id.linear_item));
        Intent table = shadowOf(result).getNextStartedActivity();
        assertEquals(TablesActivity.class.getName(), table.getComponent().getClassName());
        assertEquals(9, table.getIntExtra("mainId", -1));
    }

    @Test
    public void allResultsComeInPagesAndNoMatchShowsTheEmptyPage() {
        backend.copy("mains", "mainid", "12", 13);
        final SeekResult all = Robolectric.buildActivity(SeekResult.class, new Intent()).setup().get();
        waitFor(() -> rows(all) == 10);
        scrollToEnd(all.mLst);
        waitFor(() -> rows(all) == 20);
        scrollToEnd(all.mLst);
        waitFor(() -> rows(all) == 25);
        all.onRefresh();
        waitFor(() -> !all.mSrl.isRefreshing() && rows(all) == 10);
        scrollToEnd(all.mLst);
        waitFor(() -> rows(all) == 20);

        final SeekResult none = Robolectric.buildActivity(SeekResult.class,
                new Intent().putExtra("numberEd", "99999")).setup().get();
        waitFor(() -> none.mLytNoData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.mSrl.getVisibility());
    }

    @Test
    public void theOtherSearchScreensFillTheirChoicesFromTheConditions() {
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

        GuestAssessActivity guest = Robolectric.buildActivity(GuestAssessActivity.class).setup().get();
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
    }

    static int rows(SeekResult result) {
        return result.mLst.getAdapter() == null ? 0
                : result.mLst.getAdapter().getCount() - result.mLst.getFooterViewsCount();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
