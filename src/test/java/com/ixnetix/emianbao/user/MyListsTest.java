/*
 * Covers the profile tab's other lists: system messages, collected warehouses and the user's own
 * comments. Each is opened from MainActivity through opened() and filled from the Backend rule.
 * Between steps the tests change the backend store directly, for example by nulling a coordinate,
 * clearing or filling collects, deleting comments or setting an expired ticket, and then wait for
 * the screens to show the change. Effects on warehouses are also checked in the warehouse list,
 * which is the fragment at index 2 in MainActivity's fragment manager and exists once setup has
 * run.
 */
package com.ixnetix.emianbao.user;

import static com.ixnetix.emianbao.Backend.click;
import static com.ixnetix.emianbao.Backend.pullToRefresh;
import static com.ixnetix.emianbao.Backend.scrollToEnd;
import static com.ixnetix.emianbao.Backend.scrollToTop;
import static com.ixnetix.emianbao.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.ixnetix.emianbao.Backend;
import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.activity.CommenActivity;
import com.ixnetix.emianbao.activity.PickUpGoodsActivity;
import com.ixnetix.emianbao.common.BaiDuMap;
import com.ixnetix.emianbao.common.MyApp;
import com.ixnetix.emianbao.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Reads the text of a TextView inside a row; the cast fails if the id belongs to some other
     * kind of view.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Adapter items minus footers, so the paging footer is not counted; 0 until an adapter is
     * attached.
     */
    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /**
     * Switches to the profile tab first so the row exists, taps it, and builds the caller's
     * activity class with the extras of the intent that the tap recorded.
     */
    static <T extends Activity> T opened(MainActivity main, int row, Class<T> screen) {
        click(main.findViewById(R.id.wode));
        click(main.findViewById(row));
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void systemMessagesMarkTheUnreadAndLeavingReadsThem() {
        // Adds copies modelled on message 1; together with the seeded rows this gives the 10, 20
        // and 24 row counts expected below.
        backend.copy("sysmsgs", "msgid", "1", 21);
        backend.signIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.wode));
        final TextView unread = (TextView) main.findViewById(R.id.tvMyProject2);
        // The unread badge is filled asynchronously and must read 2 before the screen opens.
        waitFor(() -> "2".equals(unread.getText().toString()));
        click(main.findViewById(R.id.rlMessage));
        ActivityController<SysMessageActivity> screen = Robolectric.buildActivity(SysMessageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        final SysMessageActivity messages = screen.get();
        waitFor(() -> rows(messages.mLst) == 10);
        View newest = messages.mLst.getChildAt(0);
        assertEquals("您的提货申请已被仓库受理。", text(newest, R.id.sys_msg_context));
        // The newest message is unread and shows the marker; the third row is already read and
        // hides it.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.sys_msg_sign).getVisibility());
        assertEquals(View.GONE, messages.mLst.getChildAt(2).findViewById(R.id.sys_msg_sign).getVisibility());
        scrollToEnd(messages.mLst);
        waitFor(() -> rows(messages.mLst) == 20);
        scrollToEnd(messages.mLst);
        waitFor(() -> rows(messages.mLst) == 24);

        // Pausing and stopping the screen is what marks the messages read; afterwards the badge
        // hides and message 3 has status "1" in the store.
        screen.pause().stop();
        waitFor(() -> unread.getVisibility() == View.GONE);
        assertEquals("1", backend.store().find("sysmsgs", "msgid", "3").get("msgstatus").getAsString());

        // A second screen over the same data, which labels each row with a relative age computed
        // from its timestamp.
        SystemMessageActivity other = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        final ListView list = (ListView) other.findViewById(R.id.lvMessage);
        // getCount is used here, so any footer would be included, unlike in rows().
        waitFor(() -> list.getCount() == 10 && list.getChildCount() > 2);
        assertEquals("您的提货申请已被仓库受理。", text(list.getChildAt(0), R.id.tvName));
        assertEquals("3个小时前", text(list.getChildAt(0), R.id.tvTime));
        assertEquals("2天前", text(list.getChildAt(1), R.id.tvTime));
        assertEquals("1周前", text(list.getChildAt(2), R.id.tvTime));
    }

    @Test
    public void myCollectionsUncollectOpenTheirScreensAndFollowTheWarehouseTab() {
        // Without a latitude this depot cannot have a distance, so its distance field is expected
        // to be empty.
        backend.store().find("depots", "depotname", "阿克苏国储库").add("depotlat", JsonNull.INSTANCE);
        backend.signIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The warehouse list fragment is grabbed now so later steps can watch its collect markers
        // and comment counts.
        final ListView depots = (ListView) main.getSupportFragmentManager().getFragments().get(2).getView()
                .findViewById(R.id.listView);
        final MyCollect collect = opened(main, R.id.rlMyCollect, MyCollect.class);
        waitFor(() -> rows(collect.listView) == 2 && collect.listView.getChildCount() >= 2);
        View first = collect.listView.getChildAt(0);
        assertEquals("济南历城棉花库", text(first, R.id.title));
        assertEquals("7km", text(first, R.id.distance));
        assertEquals("3", text(first, R.id.sum_pinglun));
        assertTrue(first.findViewById(R.id.shoucang).isSelected());
        assertEquals("阿克苏国储库", text(collect.listView.getChildAt(1), R.id.title));
        assertEquals("", text(collect.listView.getChildAt(1), R.id.distance));

        // The address opens BaiDuMap, and the comment count opens CommenActivity for that depot.
        click(first.findViewById(R.id.address));
        assertEquals(BaiDuMap.class.getName(), shadowOf(collect).getNextStartedActivity().getComponent().getClassName());
        click(first.findViewById(R.id.pinglun));
        CommenActivity comments = Robolectric.buildActivity(CommenActivity.class,
                shadowOf(collect).getNextStartedActivity()).setup().get();
        final ListView said = (ListView) comments.findViewById(R.id.listView);
        // The depot has three comments, matching the count shown in its collected row.
        waitFor(() -> said.getChildCount() >= 3);
        ((TextView) comments.findViewById(R.id.editText)).setText("收藏的库提货快");
        click(comments.findViewById(R.id.commit_commen));
        waitFor(() -> "发表评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // The new comment must appear at the top of the list.
        waitFor(() -> "收藏的库提货快".equals(text(said.getChildAt(0), R.id.commentContent)));
        // The pick-up form loads the user's factory and distance asynchronously, so both are
        // awaited before typing.
        click(first.findViewById(R.id.tihuo));
        final PickUpGoodsActivity form = Robolectric.buildActivity(PickUpGoodsActivity.class,
                shadowOf(collect).getNextStartedActivity()).setup().get();
        View fields = form.getWindow().getDecorView();
        waitFor(() -> "华棉纺织厂".equals(text(fields, R.id.target_factory)) && text(fields, R.id.distance).length() > 0);
        ((TextView) form.findViewById(R.id.sum)).setText("120");
        ((TextView) form.findViewById(R.id.phonenum)).setText("13800000001");
        // Quantity and phone are filled, so the missing contact is the one reported.
        click(form.findViewById(R.id.commit));
        assertEquals("联系人未填写", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.contacts)).setText("张华");
        click(form.findViewById(R.id.commit));
        waitFor(form::isFinishing);
        assertEquals("提货信息已提交成功", ShadowToast.getTextOfLatestToast());

        // Uncollecting removes the row, which leaves only the depot without a latitude.
        click(first.findViewById(R.id.shoucang));
        waitFor(() -> rows(collect.listView) == 1);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals("阿克苏国储库", text(collect.listView.getChildAt(0), R.id.title));
        click(main.findViewById(R.id.warehouse));
        // The warehouse tab must show the depot as no longer collected; collecting it there brings
        // it back to the collected list.
        waitFor(() -> depots.getChildCount() > 1 && !depots.getChildAt(0).findViewById(R.id.shoucang).isSelected());
        click(depots.getChildAt(0).findViewById(R.id.shoucang));
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        final MyCollect again = opened(main, R.id.rlMyCollect, MyCollect.class);
        waitFor(() -> rows(again.listView) == 2);

        // With no collects at all, the empty view rlRefresh becomes visible.
        backend.store().table("collects").clear();
        final MyCollect none = opened(main, R.id.rlMyCollect, MyCollect.class);
        waitFor(() -> none.rlRefresh.getVisibility() == View.VISIBLE);

        // Pads the depots and then collects every one of them for uid 1, so the collected list
        // spans several pages.
        backend.copy("depots", "depotid", "5", 18);
        for (JsonObject depot : backend.store().table("depots")) {
            JsonObject collected = new JsonObject();
            collected.addProperty("uid", 1);
            collected.add("depotid", depot.get("depotid"));
            backend.store().table("collects").add(collected);
        }
        final MyCollect many = opened(main, R.id.rlMyCollect, MyCollect.class);
        waitFor(() -> rows(many.listView) == 10);
        scrollToEnd(many.listView);
        waitFor(() -> rows(many.listView) == 20);
        scrollToTop(many.listView);
        // Uncollecting from a multi-page list must remove one collect from the store, leaving 22,
        // and reload from page one.
        click(many.listView.getChildAt(0).findViewById(R.id.shoucang));
        waitFor(() -> backend.store().table("collects").size() == 22);
        waitFor(() -> rows(many.listView) == 10);
    }

    @Test
    public void myCommentsDeleteAndTheDepotCountsFollow() {
        // Adds comment copies modelled on comment 4 so that My comments has more than one page.
        backend.copy("comments", "commentid", "4", 20);
        backend.signIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView depots = (ListView) main.getSupportFragmentManager().getFragments().get(2).getView()
                .findViewById(R.id.listView);
        final MyComment comments = opened(main, R.id.rlComment, MyComment.class);
        waitFor(() -> rows(comments.mLst) == 10 && comments.mLst.getChildCount() >= 2);
        View newest = comments.mLst.getChildAt(0);
        assertEquals("济南历城棉花库", text(newest, R.id.money));
        assertEquals("库管规范，提货很快。", text(newest, R.id.sys_msg_context));
        assertEquals("临清棉麻库", text(comments.mLst.getChildAt(1), R.id.money));
        scrollToEnd(comments.mLst);
        waitFor(() -> rows(comments.mLst) == 20);

        scrollToTop(comments.mLst);
        // In this row the pinglun view is the delete control; deleting the newest comment reloads
        // page one.
        click(comments.mLst.getChildAt(0).findViewById(R.id.pinglun));
        waitFor(() -> rows(comments.mLst) == 10);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(backend.store().find("comments", "commentid", "1"));
        assertEquals("临清棉麻库", text(comments.mLst.getChildAt(0), R.id.money));
        click(main.findViewById(R.id.warehouse));
        // The warehouse list must follow, with the first depot's comment count falling from 3 to
        // 2.
        waitFor(() -> depots.getChildCount() > 1 && "2".equals(text(depots.getChildAt(0), R.id.sum_pinglun)));
        scrollToEnd(comments.mLst);
        waitFor(() -> rows(comments.mLst) == 20);
        scrollToEnd(comments.mLst);
        // After one delete the full list holds 21 comments.
        waitFor(() -> rows(comments.mLst) == 21);

        // Comments with ids above 1000 are removed straight from the store, so deleting the top
        // row then reloads an empty list, which shows the no-data layout and hides the refresh
        // layout.
        backend.store().table("comments").removeIf(c -> c.get("commentid").getAsInt() > 1000);
        scrollToTop(comments.mLst);
        click(comments.mLst.getChildAt(0).findViewById(R.id.pinglun));
        waitFor(() -> comments.mLytNoData.getVisibility() == View.VISIBLE);
        assertFalse(comments.mSrl.getVisibility() == View.VISIBLE);
    }

    @Test
    public void myListsThatFailToLoadStopTheirSpinnersAndAskForTheSamePageAgain() throws Exception {
        backend.copy("comments", "commentid", "4", 20);
        backend.signIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final MyCollect collect = opened(main, R.id.rlMyCollect, MyCollect.class);
        waitFor(() -> rows(collect.listView) == 2);
        // Renaming a depot column changes what the collected-list refresh reads; the spinner must
        // still stop.
        backend.rename("depots", "depotgoods", "gone");
        pullToRefresh(collect.swipeRefresh);
        waitFor(() -> !collect.swipeRefresh.isRefreshing());

        final MyComment comments = opened(main, R.id.rlComment, MyComment.class);
        waitFor(() -> rows(comments.mLst) == 10);
        // After a page fails to load, scrolling again must bring the list to 20 rows, so the same
        // page is requested again rather than skipped.
        backend.failAPageThenScrollAgain("comments", "commentcontent", comments.mLst);
        waitFor(() -> rows(comments.mLst) == 20);

        final SysMessageActivity messages = opened(main, R.id.rlMessage, SysMessageActivity.class);
        waitFor(() -> rows(messages.mLst) == 3);
        ((MyApp) RuntimeEnvironment.getApplication()).setUserLogin("13800000001", "123456", "expired", "1");
        pullToRefresh(messages.mSrl);
        waitFor(() -> !messages.mSrl.isRefreshing());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
