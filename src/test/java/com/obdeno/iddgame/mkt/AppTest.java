package com.obdeno.iddgame.mkt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obdeno.iddgame.mkt.activity.MainActivity;
import com.obdeno.iddgame.mkt.config.Config;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the app's tests: starts the server stand-in, then starts the app as Android does (the
 * application from the manifest, then MainActivity with the launcher intent), and drives its screens.
 * The application is created lazily, so each test can set the server up before the app's start request.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // the app keeps these in statics, which outlive one test's application
        Config.PF = null;
        Global.mStartData = null;
        Global.mIsLoginSuccess = false;
        setStatic(Class.forName("com.obdeno.iddgame.mkt.db.DbHelper"), "mInstance", null);
        setStatic(Class.forName("com.obdeno.iddgame.mkt.download.xutils.DownloadService"), "DOWNLOAD_MANAGER", null);
    }

    protected static void setStatic(Class<?> cls, String field, Object value) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Launches the app and waits until the start settings have arrived. */
    protected MainActivity startApp() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return startApp(launcher);
    }

    protected MainActivity startApp(Intent intent) {
        intent.setClassName("com.obdeno.iddgame.mkt", MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> Global.mStartData != null);
        return main;
    }

    /** Opens the activity that `from` started last, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's pending requests and delayed posts finish: both the real and the looper's clock move by millis. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        for (long moved = 0; moved < millis || System.currentTimeMillis() < end; moved += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with the given text. */
    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view until `from` starts an activity: the tap does nothing until the screen's data has come. */
    protected static void tapUntilStarted(Activity from, View v) {
        waitFor(() -> {
            click(v);
            return shadowOf(from).peekNextStartedActivity() != null;
        });
    }

    /** Pulls the list down at its start or up at its end, and waits until it has refreshed to the given rows. */
    protected static void pull(PullToRefreshBase<?> pull, boolean fromStart, int rows) {
        pull.pullReleased(fromStart);
        // the label rows above and below the list show while it refreshes
        waitFor(() -> pull.getRefreshableView().getCount() == rows && pull.getChildAt(0).getVisibility() == View.GONE
                && pull.getChildAt(2).getVisibility() == View.GONE);
    }

    /** The pager of the screen's banner (R.id.ad_cb). */
    protected static ViewPager banner(View root) {
        return (ViewPager) ((ViewGroup) root.findViewById(R.id.ad_cb)).getChildAt(0);
    }

    protected static void type(View editText, String text) {
        ((TextView) editText).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Every visible text under the view, in order. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
