/*
 * Drives the "my" tab of the main screen, the fragment at index 4, through logged-out, logged-in,
 * profile-edit and logout states. It also checks the header's certification text and unread badge.
 * Rows for login, registration and settings open their screens directly. Rows for messages,
 * projects, collections and comments first show a dialog whose call_phone button leads to
 * LoginActivity until a user is signed in. Robolectric only records startActivity, so screens
 * started from the tab are built by hand from the recorded intents, and the fragment is polled
 * with waitFor as it updates after each of them.
 */
package com.ixnetix.emianbao.fragment;

import static com.ixnetix.emianbao.Backend.click;
import static com.ixnetix.emianbao.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ixnetix.emianbao.Backend;
import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.ui.MainActivity;
import com.ixnetix.emianbao.user.CompileActivity;
import com.ixnetix.emianbao.user.LoginActivity;
import com.ixnetix.emianbao.user.MyCollect;
import com.ixnetix.emianbao.user.MyComment;
import com.ixnetix.emianbao.user.MyIssueMsg;
import com.ixnetix.emianbao.user.RegActivity;
import com.ixnetix.emianbao.user.SetSystemActivity;
import com.ixnetix.emianbao.user.SysMessageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.simple.eventbus.EventBus;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only the screen
     * started by this tap.
     */
    private static void opens(MainActivity main, int row, Class<? extends Activity> screen) {
        click(main.findViewById(row));
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutTheRowsAskForALoginAfterWhichTheUserShows() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.wode));
        final MyFragment my = (MyFragment) main.getSupportFragmentManager().getFragments().get(4);
        assertEquals(View.VISIBLE, my.llUser.getVisibility());
        assertEquals(View.GONE, my.rlUser.getVisibility());
        opens(main, R.id.user_login, LoginActivity.class);
        opens(main, R.id.user_reg, RegActivity.class);
        opens(main, R.id.rlSetSystem, SetSystemActivity.class);
        // While signed out, each of these rows asks for a login, and confirming the dialog starts
        // LoginActivity.
        for (int row : new int[] { R.id.rlMessage, R.id.rlMyProject, R.id.rlMyCollect, R.id.rlComment }) {
            click(main.findViewById(row));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.call_phone));
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // Login runs in its own activity; once it finishes and is torn down, the fragment must
        // show user 1's name without any further call from the test.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.etxtMobile)).setText("13800000001");
        ((EditText) login.get().findViewById(R.id.etxtPass)).setText("123456");
        click(login.get().findViewById(R.id.btnLogin));
        waitFor(login.get()::isFinishing);
        login.pause().stop().destroy();
        waitFor(() -> "华棉纺织厂".equals(my.tvName.getText().toString()));
        assertEquals(View.VISIBLE, my.rlUser.getVisibility());
        assertEquals(View.GONE, my.llUser.getVisibility());
        assertEquals("已认证用户", my.tvCollege.getText().toString());
        // The badge reads 2 for this user; the second test shows that it is the unread
        // system-message count.
        assertEquals("2", my.tvMyProject.getText().toString());
        opens(main, R.id.rlMessage, SysMessageActivity.class);
        opens(main, R.id.rlMyProject, MyIssueMsg.class);
        opens(main, R.id.rlMyCollect, MyCollect.class);
        opens(main, R.id.rlComment, MyComment.class);

        // Renaming the company and finishing the profile edit makes the header show the new name
        // and sets the certification text back to 审核中.
        click(main.findViewById(R.id.rlUser));
        final CompileActivity profile = Robolectric.buildActivity(CompileActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> "华棉纺织厂".equals(((TextView) profile.findViewById(R.id.tvName)).getText().toString()));
        click(profile.findViewById(R.id.rlName));
        PopupWindow name = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) name.getContentView().findViewById(R.id.text_content)).setText("新华纺织厂");
        click(name.getContentView().findViewById(R.id.ok));
        click(profile.findViewById(R.id.btnFinish));
        waitFor(() -> "新华纺织厂".equals(my.tvName.getText().toString()) && "审核中".equals(my.tvCollege.getText().toString()));

        // Confirming exit in settings returns the header to the logged-out block and hides the
        // badge.
        click(main.findViewById(R.id.rlSetSystem));
        ActivityController<SetSystemActivity> settings = Robolectric.buildActivity(SetSystemActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        click(settings.get().findViewById(R.id.rlExit));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.call_phone));
        settings.pause().stop().destroy();
        assertEquals(View.VISIBLE, my.llUser.getVisibility());
        assertEquals(View.GONE, my.tvMyProject.getVisibility());
    }

    @Test
    public void theHeaderShowsEveryCertificationStateAndCapsTheUnreadCount() {
        // User 2 starts with certification 未审核 and one unread message.
        backend.signIn("13900000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.wode));
        final MyFragment my = (MyFragment) main.getSupportFragmentManager().getFragments().get(4);
        waitFor(() -> "13900000002".equals(my.tvName.getText().toString()));
        assertEquals("未审核", my.tvCollege.getText().toString());
        assertEquals("1", my.tvMyProject.getText().toString());

        JsonObject user = backend.store().find("users", "uid", "2");
        // Values 2, 3 and 4 of useriscert map to the first three texts, and JSON null maps to the
        // last. Each loadUserInfo post on the default EventBus makes the fragment reload, and
        // state is copied into a final local for the lambda.
        String[] states = { "审核中", "审核未通过", "已认证用户", "请填写审核资料" };
        for (int i = 0; i < states.length; i++) {
            user.add("useriscert", i < 3 ? new JsonPrimitive(i + 2) : JsonNull.INSTANCE);
            EventBus.getDefault().post(1, "loadUserInfo");
            final String state = states[i];
            waitFor(() -> state.equals(my.tvCollege.getText().toString()));
        }

        // Nine more unread messages push the count past nine, which the badge shows as 9+; marking
        // every message with msgstatus 1 leaves none unread and hides the badge.
        backend.copy("sysmsgs", "msgid", "4", 9);
        EventBus.getDefault().post(1, "loadUserInfo");
        waitFor(() -> "9+".equals(my.tvMyProject.getText().toString()));
        for (JsonObject msg : backend.store().table("sysmsgs")) {
            msg.addProperty("msgstatus", "1");
        }
        EventBus.getDefault().post(1, "loadUserInfo");
        waitFor(() -> my.tvMyProject.getVisibility() == View.GONE);
    }
}
