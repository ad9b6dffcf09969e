/*
 * Drives the depot list tab, the fragment at index 2, against the Backend rule's depots and
 * collects tables. It covers row details and their two dialogs, refresh and paging, the filter
 * popup, the empty page, a failed page, narrowing by area, the map screen behind an address, and
 * starring a depot. Each test taps the tab through open and polls with waitFor, because loads
 * answer asynchronously. The row helper finds a laid-out row by its title, so it sees only rows
 * currently on screen. The text and rows helpers read a row's label and the data-row count without
 * footers.
 */
package com.ixnetix.emianbao.fragment;

import static com.ixnetix.emianbao.Backend.click;
import static com.ixnetix.emianbao.Backend.pullToRefresh;
import static com.ixnetix.emianbao.Backend.scrollToEnd;
import static com.ixnetix.emianbao.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;
import com.ixnetix.emianbao.Backend;
import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.activity.SelectCityActivity;
import com.ixnetix.emianbao.common.BaiDuMap;
import com.ixnetix.emianbao.ui.MainActivity;
import com.ixnetix.emianbao.user.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WarehouseFragmentTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Index 2 relies on the depot list being the third fragment the manager holds once its tab is
     * tapped.
     */
    static WarehouseFragment open(MainActivity main) {
        click(main.findViewById(R.id.warehouse));
        return (WarehouseFragment) main.getSupportFragmentManager().getFragments().get(2);
    }

    /**
     * Only children already laid out are searched, so a depot scrolled off screen fails with an
     * AssertionError naming it; rows without a title view, such as a footer, are skipped.
     */
    static View row(WarehouseFragment warehouse, String name) {
        ListView list = warehouse.listView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = (TextView) row.findViewById(R.id.title);
            if (title != null && name.equals(title.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Footers are subtracted because the adapter count includes them.
     */
    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void theDepotsShowTheirDetailsFilterRefreshAndPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final WarehouseFragment warehouse = open(main);
        // The distance is waited on too, since the first row can be laid out before its distance
        // text is filled.
        waitFor(() -> rows(warehouse.listView) == 5 && !text(warehouse.listView.getChildAt(0), R.id.distance).isEmpty());
        View first = warehouse.listView.getChildAt(0);
        assertEquals("济南历城棉花库", text(first, R.id.title));
        assertEquals("7km", text(first, R.id.distance));
        assertEquals("5000", text(first, R.id.storage_capacity));
        assertEquals("0531-88001234", text(first, R.id.phone));
        assertEquals("王经理", text(first, R.id.contact));
        assertEquals("济南市历城区华山路18号", text(first, R.id.address));
        assertEquals("3", text(first, R.id.sum_pinglun));

        // desc_lin opens a dialog with the depot's goods, and phone_lin opens a call dialog with
        // its number; each is dismissed so the next latest-dialog lookup finds the new one.
        click(first.findViewById(R.id.desc_lin));
        Dialog goods = ShadowDialog.getLatestDialog();
        assertTrue(goods.isShowing());
        assertEquals("新疆机采棉、山东手摘棉", ((TextView) goods.findViewById(R.id.textView)).getText().toString());
        goods.dismiss();
        click(first.findViewById(R.id.phone_lin));
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("0531-88001234", ((TextView) call.findViewById(R.id.call_phone_number)).getText().toString());
        call.dismiss();

        // Eighteen copies of depot 5 make 23 depots, so after a refresh the pages arrive as 10, 10
        // and a short 3.
        backend.copy("depots", "depotid", "5", 18);
        pullToRefresh(warehouse.swipeRefresh);
        waitFor(() -> rows(warehouse.listView) == 10);
        scrollToEnd(warehouse.listView);
        waitFor(() -> rows(warehouse.listView) == 20);
        scrollToEnd(warehouse.listView);
        waitFor(() -> rows(warehouse.listView) == 23);

        // The filter popup is reopened before each choice; tv0 leaves 2 depots, and tv1 returns to
        // a first page of 10.
        click(warehouse.right);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(menu.getContentView().findViewById(R.id.tv0));
        waitFor(() -> rows(warehouse.listView) == 2);
        click(warehouse.right);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv1));
        waitFor(() -> rows(warehouse.listView) == 10);

        // With an empty table, a refresh must hide the list and show the rlRefresh retry block.
        backend.store().table("depots").clear();
        pullToRefresh(warehouse.swipeRefresh);
        waitFor(() -> warehouse.rlRefresh.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, warehouse.swipeRefresh.getVisibility());
    }

    @Test
    public void aPageThatFailsToLoadStopsTheSpinnersAndIsAskedForAgain() throws Exception {
        backend.copy("depots", "depotid", "5", 18);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final WarehouseFragment warehouse = open(main);
        waitFor(() -> rows(warehouse.listView) == 10);
        // After a page that fails once, scrolling again still reaches 20 rows; after renaming
        // depotgoods, the refresh must still end with the spinner off.
        backend.failAPageThenScrollAgain("depots", "depotgoods", warehouse.listView);
        waitFor(() -> rows(warehouse.listView) == 20);

        backend.rename("depots", "depotgoods", "gone");
        pullToRefresh(warehouse.swipeRefresh);
        waitFor(() -> !warehouse.swipeRefresh.isRefreshing());
    }

    @Test
    public void anAreaChosenNarrowsTheListAndAnAddressOpensTheMap() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final WarehouseFragment warehouse = open(main);
        waitFor(() -> rows(warehouse.listView) == 5);

        // The back button opens the area chooser, which is built by hand from the recorded intent.
        // Its list holds 11 entries padded with ideographic spaces, which are stripped before
        // matching the name.
        click(warehouse.getView().findViewById(R.id.back));
        Intent choose = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectCityActivity.class.getName(), choose.getComponent().getClassName());
        final SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class, choose).setup().get();
        final ListView areas = (ListView) city.findViewById(R.id.listView);
        waitFor(() -> areas.getCount() == 11);
        int aksu = -1;
        for (int i = 0; i < areas.getCount(); i++) {
            if (areas.getItemAtPosition(i).toString().replace("　", "").equals("阿克苏地区")) {
                aksu = i;
            }
        }
        // Picking an area finishes the chooser and narrows the list to the single depot in that
        // area.
        areas.performItemClick(null, aksu, aksu);
        assertTrue(city.isFinishing());
        waitFor(() -> rows(warehouse.listView) == 1);
        View depot = warehouse.listView.getChildAt(0);
        assertEquals("阿克苏国储库", text(depot, R.id.title));

        // The address opens BaiDuMap with the depot's address and a map centre of latitude 41.168
        // and longitude 80.26, checked to within 1e-9.
        click(depot.findViewById(R.id.address_lin));
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(BaiDuMap.class.getName(), map.getComponent().getClassName());
        BaiDuMap shown = Robolectric.buildActivity(BaiDuMap.class, map).setup().get();
        assertEquals("阿克苏市西工业园区", ((TextView) shown.findViewById(R.id.mapAddress)).getText().toString());
        MapView mapView = (MapView) shown.findViewById(R.id.bmapView);
        assertEquals(41.168, mapView.getMap().getMapStatus().target.latitude, 1e-9);
        assertEquals(80.26, mapView.getMap().getMapStatus().target.longitude, 1e-9);
    }

    @Test
    public void collectingNeedsALoginThenTogglesTheStar() throws Exception {
        // While signed out, tapping a star shows a dialog whose call_phone button starts
        // LoginActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final WarehouseFragment warehouse = open(main);
        waitFor(() -> rows(warehouse.listView) == 5);
        click(row(warehouse, "章丘中转库").findViewById(R.id.shoucang));
        Dialog login = ShadowDialog.getLatestDialog();
        click(login.findViewById(R.id.call_phone));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // After signing in and refreshing, 济南历城棉花库 is already starred from an existing collect
        // row. Starring 章丘中转库 adds the collect row for user 1 and depot 2, and a second tap
        // removes it again with its own toast.
        backend.signIn("13800000001");
        pullToRefresh(warehouse.swipeRefresh);
        waitFor(() -> rows(warehouse.listView) == 5 && row(warehouse, "济南历城棉花库").findViewById(R.id.shoucang).isSelected());
        final View star = row(warehouse, "章丘中转库").findViewById(R.id.shoucang);
        click(star);
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(star.isSelected());
        assertNotNull(collect(1, 2));
        click(star);
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!star.isSelected());
        assertNull(collect(1, 2));
    }

    /**
     * Scans the collects table for a row with this uid and depotid and returns null when none
     * matches; every row must hold both fields, since getAsInt is called on each.
     */
    private JsonObject collect(int uid, int depotid) {
        for (JsonObject row : backend.store().table("collects")) {
            if (row.get("uid").getAsInt() == uid && row.get("depotid").getAsInt() == depotid) {
                return row;
            }
        }
        return null;
    }
}
