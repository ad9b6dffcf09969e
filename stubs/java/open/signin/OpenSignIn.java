// Stand-in for the 微博 and QQ sign-in services (an outside sign-in service), which can't be had here: only what the app calls.
package open.signin;

import android.os.Handler;
import android.os.Looper;

/**
 * Signs in with the open account (微博 or QQ) that is signed in on the device, and hands its open id
 * and token to the listener on the main thread. The device here has no such app: the account is the
 * setting open.signin.weibo or open.signin.qq ("openId,token"), read at each sign-in; with none set,
 * no answer comes.
 */
public class OpenSignIn {

    public static final String WEIBO = "open.signin.weibo";
    public static final String QQ = "open.signin.qq";

    public interface Listener {
        void onSignedIn(String openId, String token);
    }

    public static void signIn(String platform, final Listener listener) {
        String account = System.getProperty(platform);
        if (account == null || account.trim().isEmpty()) {
            return;
        }
        final String[] parts = account.split(",", 2);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSignedIn(parts[0].trim(), parts.length > 1 ? parts[1].trim() : "");
            }
        });
    }
}
