/*
 * Follows pushed notices to the screens they open. One test backgrounds the app by clearing the
 * process list and pushes an f=1 notice. It takes the Intent saved in the posted notification's
 * content PendingIntent and starts MainActivity with it, expecting PersonInformationActivity for
 * the payload's q id. The other test pushes an f=7 notice in the foreground and presses the
 * alert's right button. It expects WebActivity with the payload's url somewhere among its extras.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.AlertDialogActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** M6: opening a pushed notice: the notification tap through MainActivity, the foreground alert's "look over". */
public class M6OpenPushTest extends AppTestBase {

    @Test
    public void notificationTapOpensTheProfile() {
        MainActivity main = signIn("13840000051", "阿美");
        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        // An empty process list is what sends the push to the notification bar instead of an
        // alert.
        shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        M5PushReceiverTest.push("{\"f\":1,\"t\":1,\"ot\":10,\"q\":\"u777\",\"ds\":\"有人关注了你\"}");
        idle(100);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The content PendingIntent is unwrapped to the Intent it saved, so the tap can be
        // replayed without a real notification shade.
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // The tap is replayed through MainActivity, which is expected to forward to the profile
        // screen.
        start(MainActivity.class, tap);
        PersonInformationActivity person = follow(PersonInformationActivity.class);
        // The q value "u777" from the payload is expected as the profile's user id.
        assertEquals("u777", person.getIntent().getStringExtra(PersonInformationActivity.EXTRA_USER_ID));
    }

    @Test
    public void alertLookOverOpensTheWebPage() {
        signIn("13840000052", "阿静");
        M5PushReceiverTest.push("{\"f\":7,\"ot\":3,\"q\":\"a1\",\"url\":\"http://127.0.0.1:18080/h5/act.html\",\"ds\":\"端午活动开始啦\"}");
        follow(AlertDialogActivity.class);
        // The right button is the alert's "look over" action.
        ShadowDialog.getLatestDialog().findViewById(R.id.wod_tv_right).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        // Only checks that the url appears in the string form of the extras, not which key holds
        // it.
        assertTrue(String.valueOf(next.getExtras()).contains("http://127.0.0.1:18080/h5/act.html"));
    }
}
