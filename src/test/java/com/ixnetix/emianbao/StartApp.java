/*
 * Builds whatever activity the manifest names as launcher and waits until some shown list holds
 * rows beyond its footers. It then runs the main looper a while longer so late posts land before
 * the capture. The decor view is laid out again at its current size. Its visible texts are then
 * gathered depth-first for the printout, and the same view is drawn into a bitmap for the picture.
 * The Backend rule answers the app's requests throughout.
 */
package com.ixnetix.emianbao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (README): Robolectric, as the device, launches the manifest's launcher activity
 * against the backend stand-in, lets the home page load, prints the texts on the screen and
 * writes a picture of it to target/start-screen.png. Run alone: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * JUnit applies the rule around the test method, so the backend is up before the activity is
     * built and makes its first requests.
     */
    @Rule
    public Backend backend = new Backend();

    @Test
    public void start() throws Exception {
        // The package manager resolves the launcher intent from the manifest, so the test follows
        // whichever activity is declared there rather than a fixed class.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launch = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and becoming visible, which
        // gives it a window and a decor view to inspect.
        final Activity activity = Robolectric.buildActivity(launch, launcher).setup().get();
        final View screen = activity.getWindow().getDecorView();
        // The wait ends on a data condition (see loaded below) rather than after a fixed delay.
        Backend.waitFor(() -> loaded(screen));
        // For 1.5 s after the rows appear, the main looper is idled every 50 ms so queued posts
        // and results handed back to the main thread are applied before the screen is read.
        long settle = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < settle) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        int width = screen.getWidth();
        int height = screen.getHeight();
        // Measuring exactly at the decor view's own width and height, then laying out, applies any
        // layout requested during the settle loop, so the text walk and the drawing see final
        // positions.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        StringBuilder texts = new StringBuilder();
        collect(screen, texts);
        System.out.println("== " + activity.getClass().getName() + " shows:\n" + texts);

        // A full-screen ARGB_8888 bitmap; native graphics mode makes draw render real pixels into
        // it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        OutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== picture: " + png.getAbsolutePath());
    }

    /** Whether a list on the screen has rows to show. */
    private static boolean loaded(View view) {
        // Depth-first search that stops at the first shown ListView whose count exceeds its footer
        // count, e.g. 10 rows plus one loading footer gives 11 > 1; a list holding only its footer
        // gives 1 > 1, false.
        if (view instanceof ListView && view.isShown()) {
            // getCount includes header views, so a list with only a header also counts as loaded.
            return ((ListView) view).getCount() > ((ListView) view).getFooterViewsCount();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (loaded(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pre-order walk that appends each non-empty TextView text, buttons and edit fields included,
     * on its own line indented by two spaces.
     */
    private static void collect(View view, StringBuilder texts) {
        // A view that is not shown or has no part on screen is skipped with its whole subtree, so
        // hidden and scrolled-off texts stay out of the printout.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
