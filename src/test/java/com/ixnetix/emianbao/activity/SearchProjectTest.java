/*
 * Tests the project search screen. It covers the toasts for empty input from the button and from
 * the keyboard action, and results drawn from the Backend's projects table with picture or letter
 * thumbnails. It also covers the suggestion list of earlier searches, paging by scrolling and the
 * retry of a failed page. Row counts come from the adapter minus footers, so rows off screen count
 * and the load-more footer does not.
 */
package com.ixnetix.emianbao.activity;

import static com.ixnetix.emianbao.Backend.click;
import static com.ixnetix.emianbao.Backend.footerShows;
import static com.ixnetix.emianbao.Backend.scrollToEnd;
import static com.ixnetix.emianbao.Backend.scrollToTop;
import static com.ixnetix.emianbao.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnetix.emianbao.Backend;
import com.ixnetix.emianbao.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchProjectTest {

    @Rule
    public Backend backend = new Backend();

    static int rows(ListView list) {
        // E.g. 11 adapter items with one footer view gives 10 rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    static View row(ListView list, String title) {
        // Only laid-out children are searched, so the wanted row must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (text != null && title.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void searchingListsTheProjectsRemembersTheTextAndSuggestsIt() {
        final SearchProject search = Robolectric.buildActivity(SearchProject.class).setup().get();
        // Focus is set on the view and on the shadow activity so the screen treats the field as
        // focused, which keeps the suggestion list shown.
        search.search_et.requestFocus();
        shadowOf(search).setCurrentFocus(search.search_et);
        assertEquals(View.VISIBLE, search.listviewtwo.getVisibility());
        // The button and the keyboard search action are checked separately because each shows its
        // own empty-input toast.
        click(search.search_tv);
        assertEquals("请输入查询的关键字", ShadowToast.getTextOfLatestToast());
        search.search_et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜素内容", ShadowToast.getTextOfLatestToast());

        search.search_et.setText("棉花");
        click(search.search_tv);
        // Two projects match "棉花"; one loads a 64-pixel-wide picture, the other has none and shows
        // a wider generated bitmap tagged with its title's first character.
        waitFor(() -> rows(search.listView) == 2 && search.listView.getChildCount() >= 2);
        final ImageView picture = (ImageView) row(search.listView, "棉花仓储物流园项目").findViewById(R.id.image);
        waitFor(() -> bitmapWidth(picture.getDrawable()) == 64);
        ImageView letter = (ImageView) row(search.listView, "新疆棉花种植合作项目").findViewById(R.id.image);
        assertEquals("新", letter.getTag());
        assertTrue(bitmapWidth(letter.getDrawable()) > 64);

        // Clearing the field empties the results at once, with no request to wait for.
        search.search_et.setText("");
        assertEquals(0, rows(search.listView));
        // "棉" matches the one remembered search, "棉花"; picking it fills the field, hides the
        // suggestions and runs that search again.
        search.search_et.setText("棉");
        assertEquals(1, search.listviewtwo.getAdapter().getCount());
        search.listviewtwo.performItemClick(null, 0, 0);
        assertEquals("棉花", search.search_et.getText().toString());
        assertEquals(View.GONE, search.listviewtwo.getVisibility());
        waitFor(() -> rows(search.listView) == 2);

        // A search with no match hides the list and shows the refresh view instead.
        search.search_et.setText("不存在的项目");
        click(search.search_tv);
        waitFor(() -> search.refresh.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.listView.getVisibility());
    }

    @Test
    public void theResultsComeInPages() {
        backend.copy("projects", "newsid", "101", 10);
        final SearchProject search = Robolectric.buildActivity(SearchProject.class).setup().get();
        search.search_et.setText("项目");
        click(search.search_tv);
        // The search then matches 13 projects: the first page brings 10, and scrolling to the end
        // loads the remaining 3.
        waitFor(() -> rows(search.listView) == 10);
        scrollToEnd(search.listView);
        waitFor(() -> rows(search.listView) == 13);
    }

    @Test
    public void aNewSearchStartsAtItsFirstPageAndAFailedPageIsAskedForAgain() {
        backend.copy("projects", "newsid", "101", 17);
        final SearchProject search = Robolectric.buildActivity(SearchProject.class).setup().get();
        search.search_et.requestFocus();
        shadowOf(search).setCurrentFocus(search.search_et);
        search.search_et.setText("项目");
        click(search.search_tv);
        // With 17 copies, 20 projects match: pages of 10 and 10, where the second page fails once
        // and must be asked for again.
        waitFor(() -> rows(search.listView) == 10);
        backend.failAPageThenScrollAgain("projects", "newscontent", search.listView);
        waitFor(() -> rows(search.listView) == 20);
        scrollToEnd(search.listView);
        // A further scroll finds no more pages, so the footer goes away and the list stays shown
        // with 20 rows.
        waitFor(() -> !footerShows(search.listView));
        assertEquals(View.VISIBLE, search.listView.getVisibility());
        assertEquals(20, rows(search.listView));

        scrollToTop(search.listView);
        // Searching again restarts at the first page: 10 rows, then 20 after one scroll.
        click(search.search_tv);
        waitFor(() -> rows(search.listView) == 10);
        scrollToEnd(search.listView);
        waitFor(() -> rows(search.listView) == 20);
        scrollToEnd(search.listView);
        waitFor(() -> !footerShows(search.listView));
        scrollToTop(search.listView);
        // Choosing a suggestion also restarts at the first page rather than adding to the old
        // results.
        search.search_et.setText("项");
        search.listviewtwo.performItemClick(null, 0, 0);
        waitFor(() -> rows(search.listView) == 10);
        scrollToEnd(search.listView);
        waitFor(() -> rows(search.listView) == 20);
    }

    @Test
    public void theEmptySearchResultScreenOpensAndCloses() {
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        result.onBackPressed();
        assertTrue(result.isFinishing());
    }

    private static int bitmapWidth(Drawable drawable) {
        // Any drawable that is not a bitmap, such as a placeholder, gives -1, so waits on a width
        // keep polling.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }
}
