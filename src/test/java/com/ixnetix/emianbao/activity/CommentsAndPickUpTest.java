/*
 * Drives the depot list on the main activity's warehouse tab. It covers opening a depot's
 * comments, posting a comment and the pick-up request form. Clicks do not start activities under
 * Robolectric, so each test takes the intent the previous screen started and builds the next
 * activity from it. Depot rows are found by title among the list's laid-out children, so a depot
 * must be on screen. The number passed to signIn decides the certification state: one account
 * reaches the form and can post, while the other is sent to CompileActivity.
 */
package com.ixnetix.emianbao.activity;

import static com.ixnetix.emianbao.Backend.click;
import static com.ixnetix.emianbao.Backend.drag;
import static com.ixnetix.emianbao.Backend.pullToRefresh;
import static com.ixnetix.emianbao.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixnetix.emianbao.Backend;
import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.ui.MainActivity;
import com.ixnetix.emianbao.user.CompileActivity;
import com.ixnetix.emianbao.user.MyCollect;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CommentsAndPickUpTest {

    @Rule
    public Backend backend = new Backend();

    /** The warehouse tab, its depots loaded. */
    static ListView depots(MainActivity main) {
        // Fragment index 2 must be the warehouse tab's fragment once the tab is clicked; the wait
        // expects exactly five depot rows, footers not counted.
        click(main.findViewById(R.id.warehouse));
        final ListView list = (ListView) main.getSupportFragmentManager().getFragments().get(2).getView()
                .findViewById(R.id.listView);
        waitFor(() -> list.getCount() - list.getFooterViewsCount() == 5);
        return list;
    }

    static View depot(ListView list, String name) {
        // Only laid-out children are searched, so a depot scrolled out of view is reported as
        // missing; rows without a title view are passed over.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (title != null && name.equals(title.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no depot " + name);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theCommentsShowTheirAgeAndANewOneReloadsThemAndTheCounts() throws Exception {
        backend.signIn("13800000001");
        // Signing in before the activity is built means its first requests already go out as that
        // account.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = depots(main);
        click(depot(list, "济南历城棉花库").findViewById(R.id.pinglun));
        // The started intent is read instead of a launched screen, and it must carry depot id 1
        // for this depot.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("depotId", 0));
        final CommenActivity comments = Robolectric.buildActivity(CommenActivity.class, open).setup().get();
        // The title is the depot name from the intent followed by "评论".
        assertEquals("济南历城棉花库评论", comments.title.getText().toString());
        // The three stored comments come newest first with relative ages in minutes, hours and
        // days; a commenter without a name shows as a phone number with its middle four digits
        // starred.
        waitFor(() -> comments.listView.getChildCount() >= 3);
        assertEquals("华棉纺织厂", text(comments.listView.getChildAt(0), R.id.name));
        assertEquals("30分钟前", text(comments.listView.getChildAt(0), R.id.commenTime));
        assertEquals("139****0002", text(comments.listView.getChildAt(1), R.id.name));
        assertEquals("5小时前", text(comments.listView.getChildAt(1), R.id.commenTime));
        assertEquals("3天前", text(comments.listView.getChildAt(2), R.id.commenTime));

        // The send button stays disabled until the field has text.
        assertFalse(comments.commit_commen.isEnabled());
        comments.editText.setText("今天提货很顺利");
        click(comments.commit_commen);
        // After the success toast the list reloads with the new comment on top, aged "刚刚", and the
        // depot's comment count back on the main screen's list reaches 4.
        waitFor(() -> "发表评论成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> comments.listView.getChildCount() >= 4
                && "今天提货很顺利".equals(text(comments.listView.getChildAt(0), R.id.commentContent)));
        assertEquals("刚刚", text(comments.listView.getChildAt(0), R.id.commenTime));
        waitFor(() -> "4".equals(text(depot(list, "济南历城棉花库"), R.id.sum_pinglun)));

        // With comment content stored under another key, a pull to refresh must still end with the
        // spinner stopped.
        backend.rename("comments", "commentcontent", "gone");
        pullToRefresh(comments.swipeRefresh);
        waitFor(() -> !comments.swipeRefresh.isRefreshing());
    }

    @Test
    public void aFailedCertificationSendsCommentsAndPickUpsToTheProfile() {
        // For this account the pick-up button opens a tips dialog instead of the form, and its
        // call_phone button leads to CompileActivity.
        backend.signIn("13700000003");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = depots(main);
        click(depot(list, "章丘中转库").findViewById(R.id.tihuo));
        Dialog cert = ShadowDialog.getLatestDialog();
        assertEquals("资质审核未通过，重新审核", ((TextView) cert.findViewById(R.id.tips_msg)).getText().toString());
        click(cert.findViewById(R.id.call_phone));
        assertEquals(CompileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        click(depot(list, "章丘中转库").findViewById(R.id.pinglun));
        Intent open = shadowOf(main).getNextStartedActivity();
        // The comments screen receives the certification state as the string "3" and, on posting,
        // raises the same dialog leading to CompileActivity.
        assertEquals("3", open.getStringExtra("userIscert"));
        CommenActivity comments = Robolectric.buildActivity(CommenActivity.class, open).setup().get();
        comments.editText.setText("想评论");
        click(comments.commit_commen);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.call_phone));
        assertEquals(CompileActivity.class.getName(),
                shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

        // A collects row linking user 3 to depot 2 gives My Collect one row, whose comment button
        // must pass the same "3".
        JsonObject collected = new JsonObject();
        collected.addProperty("uid", 3);
        collected.addProperty("depotid", 2);
        backend.store().table("collects").add(collected);
        click(main.findViewById(R.id.wode));
        // The profile tab's status text is awaited so the profile has loaded before My Collect is
        // opened.
        waitFor(() -> "审核未通过".equals(((TextView) main.findViewById(R.id.tvCollege)).getText().toString()));
        click(main.findViewById(R.id.rlMyCollect));
        MyCollect collect = Robolectric.buildActivity(MyCollect.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        final ListView mine = (ListView) collect.findViewById(R.id.listView);
        waitFor(() -> mine.getChildCount() > 0);
        click(mine.getChildAt(0).findViewById(R.id.pinglun));
        assertEquals("3", shadowOf(collect).getNextStartedActivity().getStringExtra("userIscert"));
    }

    @Test
    public void aPickUpRequestIsCheckedThenSaved() {
        backend.signIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(depot(depots(main), "济南历城棉花库").findViewById(R.id.tihuo));
        Intent open = shadowOf(main).getNextStartedActivity();
        final PickUpGoodsActivity form = Robolectric.buildActivity(PickUpGoodsActivity.class, open).setup().get();
        // Factory name and distance arrive asynchronously; the distance shows two decimals with a
        // km suffix.
        waitFor(() -> "华棉纺织厂".equals(form.target_factory.getText().toString())
                && form.distance.getText().length() > 0);
        assertEquals("济南历城棉花库", form.target_warehouse.getText().toString());
        assertEquals("3.83km", form.distance.getText().toString());

        // The date field starts on tomorrow in yyyy-MM-dd, formatted here with the same default
        // locale.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(tomorrow.getTime()),
                form.time.getText().toString());
        click(form.findViewById(R.id.pick_time));
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View years = picker.getContentView().findViewById(R.id.date_year);
        // Dragging the year wheel up by a fifth of its height moves it on one year, as the
        // assertion after the OK click shows.
        drag(years, 0, -years.getHeight() / 5f);
        click(picker.getContentView().findViewById(R.id.date_ok));
        assertTrue(form.time.getText().toString().startsWith((tomorrow.get(Calendar.YEAR) + 1) + "-"));

        // More than the depot's stock is refused, and so is a 20-digit quantity, with the same
        // toast and no crash; 120 passes the stock check, and a seven-digit phone is then refused.
        form.sum.setText("6000");
        form.contacts.setText("张华");
        form.phonenum.setText("13800000001");
        click(form.commit);
        assertEquals("提货数量不能大于库存", ShadowToast.getTextOfLatestToast());
        form.sum.setText("99999999999999999999");
        click(form.commit);
        assertEquals("提货数量不能大于库存", ShadowToast.getTextOfLatestToast());
        form.sum.setText("120");
        form.phonenum.setText("1380000");
        click(form.commit);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        form.phonenum.setText("13800000001");
        click(form.commit);
        // A valid request closes the form, and the last messages row holds the factory, quantity
        // "120" and depot name.
        waitFor(form::isFinishing);
        assertEquals("提货信息已提交成功", ShadowToast.getTextOfLatestToast());
        List<JsonObject> messages = backend.store().table("messages");
        JsonObject saved = messages.get(messages.size() - 1);
        assertEquals("华棉纺织厂", saved.get("factoryname").getAsString());
        assertEquals("120", saved.get("messhipmentsnum").getAsString());
        assertEquals("济南历城棉花库", saved.get("mesdepotname").getAsString());
    }

    @Test
    public void aUserWhoseCertificationFailedCannotRequestAPickUp() {
        backend.signIn("13700000003");
        // The form is built straight from depot extras, skipping the list, for the account whose
        // certification failed.
        final PickUpGoodsActivity form = Robolectric.buildActivity(PickUpGoodsActivity.class, new Intent()
                .putExtra("depotId", 3).putExtra("depotname", "临清棉麻库").putExtra("depotcapacity", "8000"))
                .setup().get();
        waitFor(() -> form.distance.getText().length() > 0);
        form.sum.setText("45");
        form.contacts.setText("周强");
        form.phonenum.setText("13700000003");
        // The count is taken just before the click so only this submission could change it; the
        // refusal toast must leave it unchanged.
        int before = backend.store().table("messages").size();
        click(form.commit);
        waitFor(() -> "审核未通过，不能提货留言".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, backend.store().table("messages").size());
    }
}
