/*
 * Exercises the account screens against the store held by the Backend rule. It covers registration
 * with an SMS code and password checks, sign-in through two open sign-in providers supplied as
 * system properties, and password reset from the login screen and from settings. It also covers
 * the password change that logs the user out, and the SMS content observers that the code screens
 * register. The tests read codes and users straight from backend.store(), and sometimes edit a
 * record to force a failing request.
 */
package com.ixnetix.emianbao.user;

import static com.ixnetix.emianbao.Backend.click;
import static com.ixnetix.emianbao.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixnetix.emianbao.Backend;
import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.common.MyApp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import open.signin.OpenSignIn;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Clears the provider properties after every test, so an account set in one test cannot make a
     * button work in the next.
     */
    @After
    public void signOutOfTheOpenAccounts() {
        System.clearProperty(OpenSignIn.WEIBO);
        System.clearProperty(OpenSignIn.QQ);
    }

    /**
     * The application is cast to MyApp so that tests can read the ticket saved by a login and
     * cleared by a logout.
     */
    private static MyApp app() {
        return (MyApp) RuntimeEnvironment.getApplication();
    }

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Polls until the toast appears, because toasts that follow a server reply arrive later; the
     * local form checks below are asserted directly instead.
     */
    private static void toast(String expected) {
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registeringChecksTheFormCountsDownAndLogsTheNewUserIn() {
        final RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        type(reg, R.id.etxtMobile, "13800000001");
        // This mobile number already belongs to a stored user, so the code request is refused with
        // a toast.
        click(reg.findViewById(R.id.btnValidate));
        toast("该手机号已注册");

        type(reg, R.id.etxtMobile, "13600000006");
        final Button code = (Button) reg.findViewById(R.id.btnValidate);
        click(code);
        // While the countdown runs, the button text ends with the seconds unit and the button is
        // not clickable.
        waitFor(() -> code.getText().toString().endsWith("秒"));
        assertFalse(code.isClickable());

        type(reg, R.id.etxtLoginPass, "abc123");
        type(reg, R.id.PassAffirm, "abc124");
        // Registration codes are looked up with type "1"; the reset tests below use "2".
        type(reg, R.id.etxtRegValidate, backend.store().code("13600000006", "1"));
        click(reg.findViewById(R.id.btnLogin));
        // The password mismatch is caught locally, before any request, so the toast is there at
        // once. The matching pair "abc" then fails the 6-to-32 length rule.
        assertEquals("两次密码不一样", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.etxtLoginPass, "abc");
        type(reg, R.id.PassAffirm, "abc");
        click(reg.findViewById(R.id.btnLogin));
        assertEquals("密码必须为6~32位数字或字符", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.etxtLoginPass, "abc123");
        type(reg, R.id.PassAffirm, "abc123");
        // Picks whichever of "0000" and "1111" differs from the real code, so the wrong-code path
        // runs even if the store generated "0000".
        type(reg, R.id.etxtRegValidate, "0000".equals(backend.store().code("13600000006", "1")) ? "1111" : "0000");
        click(reg.findViewById(R.id.btnLogin));
        toast("验证码错误");

        type(reg, R.id.etxtRegValidate, backend.store().code("13600000006", "1"));
        click(reg.findViewById(R.id.btnLogin));
        waitFor(reg::isFinishing);
        // The new user is found through the ticket the app saved, which shows that registration
        // also logged the user in.
        JsonObject user = backend.store().userByToken(app().getUserTicket());
        assertEquals("13600000006", user.get("usermobile").getAsString());
        assertEquals("abc123", user.get("password").getAsString());
    }

    @Test
    public void anOpenIdAlreadyBoundLogsInAndANewOneRegistersAndBinds() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With neither provider property set, both open sign-in buttons must do nothing: the
        // screen does not finish and no activity is started.
        click(login.findViewById(R.id.imgWb));
        click(login.findViewById(R.id.imgQQ));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).peekNextStartedActivity());
        System.setProperty(OpenSignIn.WEIBO, "wb-3001,weibo-token");
        System.setProperty(OpenSignIn.QQ, "qq-777,qq-token");
        click(login.findViewById(R.id.imgWb));
        waitFor(login::isFinishing);
        assertEquals(1, backend.store().userByToken(app().getUserTicket()).get("uid").getAsInt());
        // Logs out so that the second login screen starts without a ticket.
        app().logout();

        final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(again.findViewById(R.id.imgQQ));
        // The QQ id is not bound, so instead of a login the app opens RegActivity, carrying the
        // open id as "userOpenId".
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent bind = shadowOf(again).getNextStartedActivity();
        assertEquals(RegActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("qq-777", bind.getStringExtra("userOpenId"));
        final RegActivity reg = Robolectric.buildActivity(RegActivity.class, bind).setup().get();
        type(reg, R.id.etxtMobile, "13600000007");
        click(reg.findViewById(R.id.btnValidate));
        // The code request is asynchronous, so the test waits until the store holds a code before
        // typing it.
        waitFor(() -> backend.store().code("13600000007", "1") != null);
        type(reg, R.id.etxtRegValidate, backend.store().code("13600000007", "1"));
        type(reg, R.id.etxtLoginPass, "qwerty");
        click(reg.findViewById(R.id.btnLogin));
        waitFor(reg::isFinishing);
        JsonObject user = backend.store().userByToken(app().getUserTicket());
        assertEquals("13600000007", user.get("usermobile").getAsString());
        // After registration, the openids table must map qq-777 to the uid of the user just
        // created.
        JsonObject bound = backend.store().find("openids", "openid", "qq-777");
        assertEquals(user.get("uid"), bound.get("uid"));
    }

    @Test
    public void aForgottenPasswordIsReplacedAndClosesTheSettingsItCameFrom() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.txtvPass));
        Intent forgot = shadowOf(login).getNextStartedActivity();
        // The reset screen opened from login carries the int extra "typem" with the value 2.
        assertEquals(2, forgot.getIntExtra("typem", 0));
        final ForgetPassActivity reset = Robolectric.buildActivity(ForgetPassActivity.class, forgot).setup().get();
        type(reset, R.id.etxtMobile, "13900000002");
        click(reset.findViewById(R.id.btnValidate));
        waitFor(() -> backend.store().code("13900000002", "2") != null);
        type(reset, R.id.etxtRegValidate, backend.store().code("13900000002", "2"));
        // Five characters is below the six-character minimum, so this is rejected locally without
        // a request.
        type(reset, R.id.etxtLoginPass, "12345");
        click(reset.findViewById(R.id.btnLogin));
        assertEquals("密码必须为6~32位数字或字符", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.etxtLoginPass, "new-secret");
        click(reset.findViewById(R.id.btnLogin));
        waitFor(reset::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // uid 2 is the stored user with this mobile number.
        assertEquals("new-secret", backend.store().find("users", "uid", "2").get("password").getAsString());

        final LoginActivity with = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(with, R.id.etxtMobile, "13900000002");
        type(with, R.id.etxtPass, "new-secret");
        click(with.findViewById(R.id.btnLogin));
        waitFor(with::isFinishing);

        SetSystemActivity settings = Robolectric.buildActivity(SetSystemActivity.class).setup().get();
        click(settings.findViewById(R.id.rlPass));
        // The settings path uses a different extra, a string "type" of "1". The code is still read
        // below with type "2".
        Intent change = shadowOf(settings).getNextStartedActivity();
        assertEquals("1", change.getStringExtra("type"));
        final ForgetPassActivity fromSettings = Robolectric.buildActivity(ForgetPassActivity.class, change).setup().get();
        type(fromSettings, R.id.etxtMobile, "13900000002");
        click(fromSettings.findViewById(R.id.btnValidate));
        waitFor(() -> ((Button) fromSettings.findViewById(R.id.btnValidate)).getText().toString().endsWith("秒"));
        type(fromSettings, R.id.etxtRegValidate, backend.store().code("13900000002", "2"));
        type(fromSettings, R.id.etxtLoginPass, "third-secret");
        click(fromSettings.findViewById(R.id.btnLogin));
        waitFor(fromSettings::isFinishing);
        // Finishing the reset must also finish the settings screen that launched it.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void changingThePasswordChecksItAndLogsOut() {
        // Puts the user with this mobile number in session before opening the settings screen.
        backend.signIn("13800000001");
        SetingActivity settings = Robolectric.buildActivity(SetingActivity.class).setup().get();
        click(settings.findViewById(R.id.rlPass));
        final UpdatePassActivity update = Robolectric.buildActivity(UpdatePassActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        type(update, R.id.etxtOldPass, "123456");
        click(update.findViewById(R.id.btnOk));
        // With only the old password filled in, the missing new password is reported first,
        // without a request.
        assertEquals("请输入新密码！", ShadowToast.getTextOfLatestToast());
        type(update, R.id.etxtNewPass, "12345");
        click(update.findViewById(R.id.btnOk));
        assertEquals("密码必须为6~32位数字或字符", ShadowToast.getTextOfLatestToast());
        // Both fields now pass the local checks, so only the server can reject the wrong old
        // password.
        type(update, R.id.etxtOldPass, "wrong-one");
        type(update, R.id.etxtNewPass, "654321x");
        click(update.findViewById(R.id.btnOk));
        toast("原密码错误");
        JsonObject user = backend.store().find("users", "uid", "1");
        JsonElement password = user.get("password");
        // Swaps the stored password for a JSON object, so this attempt can't succeed normally. The
        // test only requires the latest dialog to be dismissed afterwards, then puts the original
        // value back.
        user.add("password", new JsonObject());
        click(update.findViewById(R.id.btnOk));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        user.add("password", password);
        type(update, R.id.etxtOldPass, "123456");
        click(update.findViewById(R.id.btnOk));
        waitFor(update::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        // An empty ticket shows that the successful change logged the user out.
        assertEquals("", app().getUserTicket());
        assertEquals("654321x", backend.store().find("users", "uid", "1").get("password").getAsString());
        // The settings screen that opened the change must close as well.
        waitFor(settings::isFinishing);
    }

    @Test
    public void theCodeScreensReadTextsWithoutHoldingUpTheScreenAndStopWhenClosed() {
        Uri texts = Uri.parse("content://sms");
        ShadowContentResolver resolver = shadowOf(app().getContentResolver());
        ActivityController<ForgetPassActivity> reset = Robolectric.buildActivity(ForgetPassActivity.class).setup();
        ActivityController<RegActivity> reg = Robolectric.buildActivity(RegActivity.class).setup();
        // Each of the two screens registers exactly one observer.
        assertEquals(2, resolver.getContentObservers(texts).size());
        app().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        long start = System.currentTimeMillis();
        // idleFor runs main-looper work for 2 s of simulated time. The wall-clock check under 900
        // ms requires that handling the change does not block the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(System.currentTimeMillis() - start < 900);
        reset.pause().stop().destroy();
        reg.pause().stop().destroy();
        // Destroying both screens must unregister both observers.
        assertTrue(resolver.getContentObservers(texts).isEmpty());
    }
}
