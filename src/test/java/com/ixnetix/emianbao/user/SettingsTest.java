/*
 * Checks both settings screens. SetSystemActivity hides the password and logout rows when signed
 * out. Signed in, it shows the version, reports that no update is available, opens AboutActivity,
 * clears the cache directory after a confirm dialog, keeps the push toggle across a new instance,
 * and logs out after confirmation. SetingActivity opens AboutActivity either as the about page or,
 * with type 2, as the introduction, and logs out only through the dialog's left button.
 */
package com.ixnetix.emianbao.user;

import static com.ixnetix.emianbao.Backend.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnetix.emianbao.Backend;
import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.common.Constants;
import com.ixnetix.emianbao.common.MyApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public Backend backend = new Backend();

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the drawable was built from, as recorded by Robolectric, so tests
     * can compare it with R.drawable ids; an image with no drawable makes the shadow lookup fail.
     */
    private static int drawable(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theSettingsShowTheVersionClearTheCacheKeepThePushChoiceAndLogOut() throws Exception {
        // Built before signIn, so no ticket exists and the logged-in rows are hidden.
        SetSystemActivity loggedOut = Robolectric.buildActivity(SetSystemActivity.class).setup().get();
        assertEquals(View.GONE, loggedOut.findViewById(R.id.rlPass).getVisibility());
        assertEquals(View.GONE, loggedOut.findViewById(R.id.rlExit).getVisibility());

        backend.signIn("13800000001");
        SetSystemActivity settings = Robolectric.buildActivity(SetSystemActivity.class).setup().get();
        assertEquals("e棉宝  V 1.0", text(settings, R.id.activity_about_versionCode));
        click(settings.findViewById(R.id.rlDesc));
        assertEquals("当前已经是最新版本了", ShadowToast.getTextOfLatestToast());
        click(settings.findViewById(R.id.rlAbout));
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // mkdirs ensures the directory exists, and the empty file gives the clear action something
        // to remove.
        File cache = new File(Constants.ENVIROMENT_DIR_CACHE);
        cache.mkdirs();
        new FileOutputStream(new File(cache, "picture")).close();
        click(settings.findViewById(R.id.rlClear));
        // In the confirm dialog, call_phone is the confirm button.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.call_phone));
        assertEquals(0, cache.listFiles().length);
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

        ImageView push = (ImageView) settings.findViewById(R.id.imgSwitch);
        assertEquals(R.drawable.btn_open, drawable(push));
        click(settings.findViewById(R.id.rlMessageSwitch));
        assertEquals(R.drawable.btn_close, drawable(push));
        // A fresh instance showing the off state proves the choice was stored and not only held by
        // the first screen.
        SetSystemActivity reopened = Robolectric.buildActivity(SetSystemActivity.class).setup().get();
        assertEquals(R.drawable.btn_close, drawable((ImageView) reopened.findViewById(R.id.imgSwitch)));

        // Logging out needs the dialog's confirmation; only then does the screen finish and the
        // ticket become empty.
        click(settings.findViewById(R.id.rlExit));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录吗？", ((TextView) exit.findViewById(R.id.tips_msg)).getText().toString());
        click(exit.findViewById(R.id.call_phone));
        assertTrue(settings.isFinishing());
        assertEquals("", ((MyApp) RuntimeEnvironment.getApplication()).getUserTicket());
    }

    @Test
    public void theOtherSettingsScreenAsksBeforeLoggingOutAndOpensAboutAndTheIntroduction() {
        backend.signIn("13800000001");
        SetingActivity settings = Robolectric.buildActivity(SetingActivity.class).setup().get();
        click(settings.findViewById(R.id.rlAbout));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("关于我们", text(about, R.id.headerTitle));
        assertEquals("V 1.0", text(about, R.id.activity_about_versionCode));
        assertEquals(View.GONE, about.findViewById(R.id.tvContent).getVisibility());
        click(settings.findViewById(R.id.rlDesc));
        Intent intro = shadowOf(settings).getNextStartedActivity();
        // The introduction is opened with type 2, while the about page is opened without that
        // value.
        assertEquals(2, intro.getIntExtra("type", 0));
        AboutActivity introduction = Robolectric.buildActivity(AboutActivity.class, intro).setup().get();
        assertEquals("功能介绍", text(introduction, R.id.headerTitle));
        assertEquals(View.VISIBLE, introduction.findViewById(R.id.tvContent).getVisibility());

        click(settings.findViewById(R.id.rlExit));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录吗？", ((TextView) ask.findViewById(R.id.aci_title_tv)).getText().toString());
        // The right button cancels and leaves the user logged in; the left button confirms.
        click(ask.findViewById(R.id.aci_right_btn));
        assertFalse(settings.isFinishing());
        click(settings.findViewById(R.id.rlExit));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.aci_left_btn));
        assertTrue(settings.isFinishing());
        assertEquals("", ((MyApp) RuntimeEnvironment.getApplication()).getUserTicket());
    }
}
