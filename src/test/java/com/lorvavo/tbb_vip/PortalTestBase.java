package com.lorvavo.tbb_vip;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvavo.tbb_vip.activity.MainActivity;
import com.lorvavo.tbb_vip.authen.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import portal.PortalServer;

/**
 * Starts the portal stand-in on 127.0.0.1 for each test, points the app at it through the
 * portal.url setting, and runs AsyncTasks in line so that a test sees their result after idling.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {
    protected PortalServer portal;
    protected Context ctx;

    @Before
    public void startPortal() throws Exception {
        portal = PortalServer.start(0);
        System.setProperty("portal.url", portal.url());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopPortal() {
        System.clearProperty("portal.url");
        portal.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The account that LoginActivity stores on a right login, as the app's own Login stores it. */
    protected void storeAccount(String user, String pass) {
        new Login().getLogin("1001", user, pass, "8800000001", "Somchai Demo", ctx);
    }

    protected Account[] accounts() {
        return AccountManager.get(ctx).getAccountsByType(ctx.getString(R.string.ACCOUNT_TYPE));
    }

    /** The next activity the app asked to start, or null. */
    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Goes the app's way to the main screen: a stored account, SplashLoad, the 5 s splash. */
    protected MainActivity startMain() {
        storeAccount("demo", "demo1234");
        Robolectric.buildActivity(SplashLoad.class).setup();
        idleFor(5100);
        Intent main = nextStarted();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        return activity;
    }

    protected static Fragment current(AppCompatActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text shown in a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
