package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the start-up and account tests: texts on screen, dialogs, the launcher. */
public abstract class ATestBase extends AppTestBase {

    /** The shown TextView whose text is exactly s, or null. */
    protected static TextView text(View root, String s) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && s.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), s);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Whether the screen (a crouton included) shows the text s. */
    protected static boolean shows(Activity a, String s) {
        return text(a.getWindow().getDecorView(), s) != null;
    }

    protected static boolean shows(Activity a, int resId) {
        return shows(a, a.getString(resId));
    }

    /** Waits until the screen shows s, and taps it. */
    protected static void tap(Activity a, String s) {
        until(() -> shows(a, s));
        tap(text(a.getWindow().getDecorView(), s));
    }

    /** Taps the right-hand button (OK / yes) of the operation dialog now shown. */
    protected static void confirmDialog() {
        until(() -> operationDialog() != null);
        operationDialog().findViewById(R.id.wod_tv_right).performClick();
    }

    private static Dialog operationDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.wod_tv_right) != null) return d;
        }
        return null;
    }

    /** A person's tap, well after the one before (the app's double-tap guards run on the real clock). */
    protected static void press(Activity a, int id) {
        click(a, id);
    }

    /** Starts the app from the manifest's launcher and follows its own routing to the screen it stays on. */
    protected static Activity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before this launch are not followed
        }
        Activity screen = startIntent(launch);
        for (Intent next; (next = nextStarted(10000)) != null; ) {
            screen = startIntent(next);
        }
        return screen;
    }
}
