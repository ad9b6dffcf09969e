/*
 * Drives the login screen under Robolectric against the Backend rule's server and checks the order
 * of its field checks and what a successful login stores. An empty phone and then an empty
 * password are each refused with a toast. A wrong password brings the server's error toast, which
 * arrives later and so is awaited. The correct password finishes the activity and leaves the
 * ticket both in MyApp and under "token" in the "user" shared preferences.
 */
package com.ixnetix.emianbao.user;

import static com.ixnetix.emianbao.Backend.click;
import static com.ixnetix.emianbao.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ixnetix.emianbao.Backend;
import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.common.MyApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void loginChecksItsFieldsAndKeepsTheServersTicket() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = (EditText) login.findViewById(R.id.etxtMobile);
        EditText pass = (EditText) login.findViewById(R.id.etxtPass);

        // Nothing is typed yet, so the phone check fires; the password check is only reached once
        // a phone is set.
        click(login.findViewById(R.id.btnLogin));
        assertEquals("手机号不能为空，请输入手机号", ShadowToast.getTextOfLatestToast());

        phone.setText("13800000001");
        click(login.findViewById(R.id.btnLogin));
        assertEquals("密码不能为空，请输入密码", ShadowToast.getTextOfLatestToast());

        pass.setText("wrong");
        click(login.findViewById(R.id.btnLogin));
        // Awaited rather than asserted at once, because the rejection only arrives after the
        // backend replies.
        waitFor(() -> "用户名或密码错误!".equals(ShadowToast.getTextOfLatestToast()));

        pass.setText("123456");
        click(login.findViewById(R.id.btnLogin));
        waitFor(login::isFinishing);
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // The stored ticket must resolve to uid 1 in the backend store, which ties the phone used
        // here to that user.
        JsonObject user = backend.store().userByToken(app.getUserTicket());
        assertEquals(1, user.get("uid").getAsInt());
        assertEquals(app.getUserTicket(),
                app.getSharedPreferences("user", 0).getString("token", null));
        assertTrue(app.getUserTicket().length() > 0);
    }
}
