package com.ixnetix.emianbao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.google.gson.JsonObject;
import com.ixnetix.emianbao.common.MyApp;
import com.renlavex.handler.RemoteDataHandler;

import backend.BackendServer;
import backend.Store;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A fresh backend stand-in for each test, reached as the app's HTTP proxy, and the waiting for the
 * app's background calls. The screens a test leaves open are destroyed when it ends, as the device
 * would, so that none of them stays registered for events of the tests after it.
 */
public class Backend extends ExternalResource {

    private BackendServer server;
    private final List<Activity> open = new ArrayList<Activity>();
    private final Application.ActivityLifecycleCallbacks screens = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            open.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            open.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };

    @Override
    protected void before() throws Throwable {
        server = BackendServer.start(0).useAsProxy();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(screens);
    }

    /**
     * Lets the app's requests in flight be answered, destroys the screens still open, the first
     * opened first, then stops the backend.
     */
    @Override
    protected void after() {
        waitForRequests();
        while (!open.isEmpty()) {
            ActivityThread.currentActivityThread().getInstrumentation().callActivityOnDestroy(open.get(0));
        }
        waitForRequests();
        server.stop();
    }

    public Store store() {
        return server.store();
    }

    /** Adds n copies of the row whose field has this value, each under a new value of that field. */
    public void copy(String table, String field, String value, int n) {
        JsonObject row = store().find(table, field, value);
        for (int i = 1; i <= n; i++) {
            JsonObject copy = row.deepCopy();
            copy.addProperty(field, 1000 + i);
            store().table(table).add(copy);
        }
    }

    /** Renames a field in every row of the table, so that the answers built from them lack it. */
    public void rename(String table, String from, String to) {
        for (JsonObject row : store().table(table)) {
            row.add(to, row.remove(from));
        }
    }

    /**
     * Scrolls the list to its end while the table's rows lack the field, so that the page it asks
     * for fails; once that page has failed, puts the field back and scrolls to the end again.
     */
    public void failAPageThenScrollAgain(String table, String field, AbsListView list) {
        waitForRequests();
        rename(table, field, "gone");
        scrollToEnd(list);
        waitFor(() -> !footerShows(list));
        rename(table, "gone", field);
        scrollToTop(list);
        scrollToEnd(list);
    }

    /** Logs the app in as the seeded user with this phone, with a ticket the backend issued. */
    public void signIn(String phone) {
        JsonObject user = store().find("users", "usermobile", phone);
        ((MyApp) RuntimeEnvironment.getApplication()).setUserLogin(phone, user.get("password").getAsString(),
                store().login(user), user.get("uid").getAsString());
    }

    /**
     * Runs the main looper, its clock going with the real one, until the condition holds; fails
     * after ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until every request the app has sent (RemoteDataHandler's background
     * calls) has been answered and the answers handled, so that no late answer, such as that of a
     * tab's reload, lands in the middle of what a test does next.
     */
    public static void waitForRequests() {
        try {
            Field executor = RemoteDataHandler.class.getDeclaredField("EXECUTOR");
            executor.setAccessible(true);
            final ThreadPoolExecutor requests = (ThreadPoolExecutor) executor.get(null);
            waitFor(() -> {
                boolean answered = requests.getCompletedTaskCount() == requests.getTaskCount();
                shadowOf(Looper.getMainLooper()).idle();
                return answered && requests.getCompletedTaskCount() == requests.getTaskCount();
            });
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks a view as a user would, then lets the main looper run. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls a list to its end as a finger would, then lets the main looper run. */
    public static void scrollToEnd(AbsListView list) {
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the layout down as a finger would: its spinner shows and its listener is told. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Whether the list's load-more footer, its last row, shows. */
    public static boolean footerShows(AbsListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).getVisibility() == View.VISIBLE;
    }

    /** Scrolls a list back to its first row, then lets the main looper run. */
    public static void scrollToTop(AbsListView list) {
        for (int i = 0; i < 50 && list.getFirstVisiblePosition() > 0; i++) {
            list.scrollListBy(-list.getHeight());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger moving across the view by dx, dy. */
    public static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
