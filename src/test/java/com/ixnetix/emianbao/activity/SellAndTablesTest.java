/*
 * Tests the sale detail grid of bundles, the bundle table and the bale table, all fed from the
 * Backend's mains and sell data. Each table has three parts: a header (column), a first column
 * (row) and a body (container). After a drag the header must share the body's sideways shift, and
 * the first column must scroll by the body's vertical shift. Header labels must also sit over
 * their body cells with matching left edge and width. Native graphics are needed because column
 * widths come from measured text.
 */
package com.ixnetix.emianbao.activity;

import static com.ixnetix.emianbao.Backend.click;
import static com.ixnetix.emianbao.Backend.drag;
import static com.ixnetix.emianbao.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixnetix.emianbao.Backend;
import com.ixnetix.emianbao.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Native graphics: the tables size their columns by the widths of real text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SellAndTablesTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void theSellDetailShowsItsBundlesWhichOpenTheirTables() {
        // Sale 2 has three bundles; its title carries eight leading spaces as shown.
        final SellDetialActivity sell = Robolectric.buildActivity(SellDetialActivity.class,
                new Intent().putExtra("sellid", 2)).setup().get();
        waitFor(() -> sell.gridView.getCount() == 3);
        assertEquals("        河北棉第2批公开出售", sell.title.getText().toString());
        assertTrue(sell.content.getText().toString().contains("本批共3捆"));
        JsonObject main = backend.store().find("mains", "mainid", "3");
        // Grid cell 1 shows "捆号：" plus the bundle number of main 3, and tapping it opens
        // TablesActivity with mainId 3 and that bundle number.
        assertEquals("捆号：" + main.get("bundlenum").getAsString(), ((TextView) sell.gridView.getChildAt(1)).getText());
        sell.gridView.performItemClick(sell.gridView.getChildAt(1), 1, 1);
        Intent table = shadowOf(sell).getNextStartedActivity();
        assertEquals(TablesActivity.class.getName(), table.getComponent().getClassName());
        assertEquals(3, table.getIntExtra("mainId", -1));
        assertEquals(main.get("bundlenum").getAsString(), table.getStringExtra("bundlenum"));
    }

    @Test
    public void theBundleTableKeepsHeaderAndRowNumbersInStepAndOpensTheBales() {
        // Main 1 has one bundle row, and the title is the bundle number followed by "捆号".
        final TablesActivity table = Robolectric.buildActivity(TablesActivity.class,
                new Intent().putExtra("mainId", 1).putExtra("bundlenum", "65001161007")).setup().get();
        waitFor(() -> table.container.getChildCount() == 1);
        assertEquals("65001161007捆号", table.title.getText().toString());
        ViewGroup row = (ViewGroup) table.container.getChildAt(0);
        assertEquals("2016", text(row, R.id.tv1));
        assertEquals("2.5", text(row, R.id.tv2));
        assertEquals("27.1", text(row, R.id.tv3));
        assertEquals("5137.5", text(row, R.id.tv4));
        assertEquals("阿克苏国储库", text(row, R.id.tv5));
        assertEquals("14730", text(row, R.id.tv6));
        // The first column holds the bundle number, while the body row holds the other six cells.
        assertEquals("65001161007", ((TextView) table.row.getChildAt(0)).getText().toString());
        // The body's per-column widths, indexes 0 to 5, must be the widths given to the header
        // labels, and the corner cell kunhao takes the first column's minimum width.
        for (int i = 0; i < 6; i++) {
            assertEquals(table.container.getSparse().get(i), table.column.getChildAt(i).getLayoutParams().width);
        }
        assertEquals(table.row.getMinWidth(), table.kunhao.getLayoutParams().width);

        // The drag moves the body left; the header's translationX must match it, and the first
        // column's scrollY equals the body's upward shift negated.
        drag(table.scrolltable, -120, -60);
        float x = table.container.getTranslationX();
        assertTrue(x < 0);
        assertEquals(x, table.column.getTranslationX(), 0.01);
        assertEquals((int) -table.container.getTranslationY(), table.row.getScrollY());
        assertHeaderOverColumns(table.column, row);

        // Both the first-column cell and the body row open TablesActivity1 for the same mainId.
        click(table.row.getChildAt(0));
        assertBales(shadowOf(table).getNextStartedActivity(), 1);
        click(row);
        assertBales(shadowOf(table).getNextStartedActivity(), 1);
    }

    private static void assertBales(Intent intent, int mainId) {
        // The bale screen must be TablesActivity1 with the given mainId as an int extra.
        assertEquals(TablesActivity1.class.getName(), intent.getComponent().getClassName());
        assertEquals(mainId, intent.getIntExtra("mainId", -1));
    }

    @Test
    public void theBalesOfABundleShowAsATable() {
        final TablesActivity1 bales = Robolectric.buildActivity(TablesActivity1.class,
                new Intent().putExtra("mainId", 2)).setup().get();
        // Main 2 has three bales; cells tv1, tv2 and tv8 come from the first bale's fields, tv12
        // is the depot name and the first column holds the batch number.
        waitFor(() -> bales.container.getChildCount() == 3);
        JsonObject bale = backend.store().find("mains", "mainid", "2").getAsJsonArray("bales").get(0).getAsJsonObject();
        ViewGroup first = (ViewGroup) bales.container.getChildAt(0);
        assertEquals(bale.get("bundlegrade").getAsString(), text(first, R.id.tv1));
        assertEquals(bale.get("bundlecount").getAsString(), text(first, R.id.tv2));
        assertEquals(bale.get("bundleweightg").getAsString(), text(first, R.id.tv8));
        assertEquals("库尔勒棉库", text(first, R.id.tv12));
        assertEquals(bale.get("bundlebatchnum").getAsString(), ((TextView) bales.row.getChildAt(0)).getText().toString());
        // After a long drag left the header labels must still line up over the first bale's cells.
        drag(bales.scrolltable, -300, 0);
        assertHeaderOverColumns(bales.column, first);
    }

    /** Every header label is laid out over its column, inside the header's bounds (where it is drawn). */
    private static void assertHeaderOverColumns(ViewGroup column, ViewGroup row) {
        // Label i is compared with cell i by left edge and width, and it must be non-empty and end
        // within the header's width.
        assertEquals(row.getChildCount(), column.getChildCount());
        for (int i = 0; i < row.getChildCount(); i++) {
            View label = column.getChildAt(i);
            assertEquals(row.getChildAt(i).getLeft(), label.getLeft());
            assertEquals(row.getChildAt(i).getWidth(), label.getWidth());
            assertTrue(label.getWidth() > 0 && label.getRight() <= column.getWidth());
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
