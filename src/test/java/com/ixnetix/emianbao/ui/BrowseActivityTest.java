/*
 * Drives BrowseActivity under Robolectric with the Backend rule. The first test loads the page
 * named in the "url" extra and passes a title through the WebChromeClient. It then checks that
 * back moves the WebView back while it has history and finishes the activity once it has none. It
 * also follows the script bridge's Login call through a real LoginActivity and back into a
 * javascript: URL on the same WebView. The second test calls the bridge's print method and reads,
 * as GBK text, the bytes it sends to a local listening socket.
 */
package com.ixnetix.emianbao.ui;

import static com.ixnetix.emianbao.Backend.click;
import static com.ixnetix.emianbao.Backend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnetix.emianbao.Backend;
import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.user.JsInterface;
import com.ixnetix.emianbao.user.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BrowseActivityTest {

    @Rule
    public Backend backend = new Backend();

    private static final String PAGE = "http://203.0.113.10:80/emianbao/page/auction.html";

    @Test
    public void loadsThePageShowsItsTitleGoesBackAndLetsItsScriptLogIn() {
        // The page address reaches the activity only through the "url" extra, and setup() runs
        // create, start and resume, so the load has already been requested when the assertions
        // run.
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class,
                new Intent().putExtra("url", PAGE)).setup().get();
        WebView web = (WebView) browse.findViewById(R.id.wbShow);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        // Robolectric's WebView renders nothing, so the title callback is called by hand to check
        // that the activity copies the title into its header TextView.
        shadow.getWebChromeClient().onReceivedTitle(web, "竞拍说明");
        assertEquals("竞拍说明", ((TextView) browse.findViewById(R.id.TextView02)).getText().toString());

        // While the WebView reports that it can go back, the back key must be consumed (true) and
        // turn into exactly one goBack call rather than finishing the activity.
        shadow.setCanGoBack(true);
        assertTrue(browse.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(browse.isFinishing());

        ((JsInterface) shadow.getJavascriptInterface("android")).Login(PAGE);
        // The script's Login call must start LoginActivity with the "JSLogin" marker and the page
        // URL, so that the login result can be routed back to this page.
        Intent login = shadowOf(browse).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("JSLogin", login.getStringExtra("JSLogin"));
        assertEquals(PAGE, login.getStringExtra("url"));
        // These credentials belong to a user already in the backend store, so the login succeeds
        // and the screen finishes.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.etxtMobile)).setText("13800000001");
        ((EditText) screen.findViewById(R.id.etxtPass)).setText("123456");
        click(screen.findViewById(R.id.btnLogin));
        waitFor(screen::isFinishing);
        // The same shadow is checked, so the last loaded URL proves that the login result reached
        // the original WebView as a javascript: call.
        assertEquals("javascript:andriodDenglu(1);", shadow.getLastLoadedUrl());

        shadow.setCanGoBack(false);
        // A full down/up pair goes through dispatchKeyEvent here, unlike the direct onKeyDown
        // above, so the default back handling runs and finishes the activity when the WebView has
        // no history.
        browse.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        browse.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(browse.isFinishing());
    }

    @Test
    public void theScriptPrintsTheReceiptOnThePrinterAtTheAddress() throws Exception {
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class,
                new Intent().putExtra("url", PAGE)).setup().get();
        JsInterface bridge = (JsInterface) shadowOf((WebView) browse.findViewById(R.id.wbShow))
                .getJavascriptInterface("android");
        // The socket listens on loopback only, with a backlog of one, on the port the bridge
        // connects to. The 10 s timeout makes accept fail instead of hanging if no connection
        // comes.
        ServerSocket printer = new ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1"));
        try {
            printer.setSoTimeout(10000);
            // The second argument is a comma-separated list; the asserts below expect its first
            // value, 1200, as the receivable line, and its last two values as the operator and the
            // time.
            bridge.print("127.0.0.1", "1200,800,300,100,0,0,1200,王敏,2016-10-14 18:00", "2016-10-14", "交班无误");
            // The socket is already bound, so a connection made during print waits in the backlog
            // until accept takes it.
            Socket connection = printer.accept();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // The loop reads until end of stream, so the test relies on the bridge closing its
            // side once the receipt is written.
            for (int n; (n = in.read(buffer)) != -1;) {
                received.write(buffer, 0, n);
            }
            connection.close();
            byte[] bytes = received.toByteArray();
            String text = new String(bytes, "GBK");
            assertTrue(text.contains("    2016-10-14 \r\n"));
            assertTrue(text.contains("交接清单"));
            // %-20s%-4s pads the label to 20 characters and the value to at least 4. For example,
            // "1200" fills all 4, while "王敏" gets two trailing spaces, so the receipt must use the
            // same layout.
            assertTrue(text.contains(String.format("%-20s%-4s\r\n", "应收    ： ", "1200")));
            assertTrue(text.contains(String.format("%-20s%-4s\r\n", "交班员  ：", "王敏")));
            assertTrue(text.contains(String.format("%-20s%-4s\r\n", "操作时间：", "2016-10-14 18:00")));
            assertTrue(text.contains(" 备注：交班无误\r\n"));
            // The last three bytes are compared exactly, so nothing may follow them in the stream.
            assertArrayEquals(new byte[] { 0x1D, 0x56, 0x01 }, Arrays.copyOfRange(bytes, bytes.length - 3, bytes.length));
        } finally {
            printer.close();
        }
    }
}
