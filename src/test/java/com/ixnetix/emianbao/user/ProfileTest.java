/*
 * Follows the company profile flow and login expiry. A pick-up form opened for a user with no
 * factory lets the user tap into CompileActivity, set a factory name in a popup, pick a place
 * through BaiduMapActivity's result, and save. The open form then shows the saved name, no longer
 * editable, together with a distance. The second test stores an expired ticket and checks that
 * SysMessageActivity raises a re-login dialog whose button clears the ticket, switches
 * MainActivity's profile header to its logged-out view and starts LoginActivity.
 */
package com.ixnetix.emianbao.user;

import static com.ixnetix.emianbao.Backend.click;
import static com.ixnetix.emianbao.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixnetix.emianbao.Backend;
import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.activity.PickUpGoodsActivity;
import com.ixnetix.emianbao.common.BaiduMapActivity;
import com.ixnetix.emianbao.common.MyApp;
import com.ixnetix.emianbao.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Reads a TextView's text from an activity by id.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileTakesAFactoryAndAPlaceAndAnOpenPickUpFormFollows() {
        // This account has no factory yet and is unreviewed, so the form lets the user fill in the
        // profile.
        backend.signIn("13900000002");
        final PickUpGoodsActivity form = Robolectric.buildActivity(PickUpGoodsActivity.class, new Intent()
                .putExtra("depotId", 1).putExtra("depotname", "济南历城棉花库").putExtra("depotcapacity", "5000"))
                .setup().get();
        final TextView factory = (TextView) form.findViewById(R.id.target_factory);
        final TextView distance = (TextView) form.findViewById(R.id.distance);
        // The fields are enabled once this user's incomplete profile has loaded; after the save
        // the factory field is disabled again.
        waitFor(() -> factory.isEnabled() && distance.isEnabled());
        click(factory);
        final CompileActivity profile = Robolectric.buildActivity(CompileActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        waitFor(() -> "13900000002".equals(text(profile, R.id.tvAccount)));
        assertEquals("未审核", text(profile, R.id.tvStatus));
        // Saving with no factory name is refused with a toast.
        click(profile.findViewById(R.id.btnFinish));
        assertEquals("请输入工厂名称", ShadowToast.getTextOfLatestToast());

        click(profile.findViewById(R.id.rlName));
        // The name editor is a PopupWindow, taken from the application's shadow because it is not
        // part of the activity's views.
        PopupWindow name = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) name.getContentView().findViewById(R.id.text_content)).setText("新华纺织厂");
        click(name.getContentView().findViewById(R.id.ok));
        assertEquals("新华纺织厂", text(profile, R.id.tvName));

        click(profile.findViewById(R.id.rlSelect));
        // The place is chosen through startActivityForResult, and the result is handed back by
        // hand with receiveResult below.
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(BaiduMapActivity.class.getName(), pick.intent.getComponent().getClassName());
        final BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, pick.intent).setup().get();
        click(map.findViewById(R.id.search_tv));
        assertEquals("请选择或填写地址", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
        // The empty search leaves a dialog up; it must close before the address is typed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) map.findViewById(R.id.search_et)).setText("济南市天桥区工业南路9号");
        click(map.findViewById(R.id.search_tv));
        // A typed address finishes the map with result code 2 and the coordinates as string
        // extras.
        assertTrue(map.isFinishing());
        assertEquals(2, shadowOf(map).getResultCode());
        Intent place = shadowOf(map).getResultIntent();
        assertEquals("36.6512", place.getStringExtra("lat"));
        assertEquals("117.1201", place.getStringExtra("lng"));
        // The original intent is passed so Robolectric can match the request code that the profile
        // used.
        shadowOf(profile).receiveResult(pick.intent, 2, place);
        assertEquals("济南市天桥区工业南路9号", text(profile, R.id.tvPosition));

        click(profile.findViewById(R.id.btnFinish));
        waitFor(profile::isFinishing);
        JsonObject user = backend.store().find("users", "uid", "2");
        assertEquals("新华纺织厂", user.get("username").getAsString());
        // Saving sets the certification status to 2 and stores the chosen latitude.
        assertEquals(2, user.get("useriscert").getAsInt());
        assertEquals(36.6512, user.get("userlat").getAsDouble(), 1e-9);
        // The still-open form must pick up the saved profile without being rebuilt.
        waitFor(() -> "新华纺织厂".equals(factory.getText().toString()) && distance.getText().toString().endsWith("km"));
        assertFalse(factory.isEnabled());
        assertEquals("6.56km", distance.getText().toString());
    }

    @Test
    public void anExpiredLoginAsksToLogInAgainThenLogsOut() {
        ((MyApp) RuntimeEnvironment.getApplication()).setUserLogin("13800000001", "123456", "expired", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.wode));
        View loggedIn = main.findViewById(R.id.rlUser);
        assertEquals(View.VISIBLE, loggedIn.getVisibility());
        SysMessageActivity messages = Robolectric.buildActivity(SysMessageActivity.class).setup().get();
        // The latest dialog is checked for its message view as well, so the wait ends on the
        // re-login dialog with content and not on another dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tips_msg) != null);
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("登录已失效，请重新登录", ((TextView) again.findViewById(R.id.tips_msg)).getText().toString());
        assertEquals("重新登录", ((TextView) again.findViewById(R.id.call_phone)).getText().toString());
        // In this dialog the call_phone button is the re-login button.
        click(again.findViewById(R.id.call_phone));
        assertEquals("", ((MyApp) RuntimeEnvironment.getApplication()).getUserTicket());
        assertEquals(View.GONE, loggedIn.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llUser).getVisibility());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Only MainActivity starts the login screen; the messages screen is left open.
        assertFalse(messages.isFinishing());
    }
}
