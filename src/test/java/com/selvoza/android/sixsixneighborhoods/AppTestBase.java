package com.selvoza.android.sixsixneighborhoods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.ActivityFragment;
import com.selvoza.android.sixsixneighborhoods.wxapi.WXLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Store;

/**
 * Base of the job tests: the stand-in backend on 127.0.0.1:18080 (where servers.properties points the app),
 * and the app from its manifest (SSApplication). Replies arrive on other threads and are delivered on the
 * paused main looper, so {@link #until} runs the looper until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Backend backend;

    @Before
    public void startBackend() throws InterruptedException {
        // The app ignores a tap within 500-800 ms of the last one (on the real clock), across tests too.
        Thread.sleep(900);
        // Another test run on this machine may hold the port for a while: wait for it.
        long end = System.currentTimeMillis() + 300000;
        while (true) {
            try {
                backend = Backend.start(18080);
                return;
            } catch (IllegalStateException busy) {
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
                Thread.sleep(200);
            }
        }
    }

    @After
    public void stopBackend() {
        backend.stop();
        // My events remembers its tab for the process's life; each test is a new start of the app.
        ActivityFragment.currentItemIndex = 0;
    }

    protected static Store store() {
        return Backend.store();
    }

    /** Runs the main looper, its clock included, until cond holds (30 s of real time at most). */
    protected static void until(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper for the given time of its clock (timers, delayed posts). */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Creates, starts and resumes an activity the way its caller's intent asks. */
    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits until the app starts an activity of cls, and starts it with the app's intent. */
    protected static <T extends Activity> T follow(Class<T> cls) {
        final Intent[] next = new Intent[1];
        until(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return start(cls, next[0]);
    }

    protected static Activity startIntent(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            return start(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app starts within millis of its clock, or null. */
    protected static Intent nextStarted(long millis) {
        for (long t = 0; t < millis; t += 50) {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null) return i;
            idle(50);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static long lastClick;

    protected static void click(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /** Taps a view as a person would: the app ignores a second tap within 500-800 ms (on the real clock). */
    protected static void tap(View v) {
        long wait = lastClick + 900 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        v.performClick();
        lastClick = System.currentTimeMillis();
    }

    /**
     * A user of the stand-in living in its first community, signed in through the login screen as a person
     * would; returns the main screen that the login opens.
     */
    protected MainActivity signIn(String phone, String nickName) {
        return signIn(phone, nickName, 0);
    }

    /** As signIn, for a user whom the stand-in holds with the given V status (1: proved a resident). */
    protected MainActivity signIn(String phone, String nickName, int vStatus) {
        synchronized (store()) {
            Store.User u = store().newUser(phone, "123456", nickName);
            u.communityId = store().communities.keySet().iterator().next();
            store().profile(u).vStatus = vStatus;
            store().profile(u).authenticated = vStatus == 1;
        }
        WXLoginActivity login = start(WXLoginActivity.class, new Intent());
        type(login, R.id.awl_et_phone, phone);
        type(login, R.id.awl_et_pwd, "123456");
        click(login, R.id.awl_tv_login);
        MainActivity main = follow(MainActivity.class);
        assertEquals(phone, com.selvoza.android.sixsixneighborhoods.core.SSApplication.getInstance().getAdminUser().mobileNo);
        return main;
    }
}
