/*
 * Drives GeTuiPushReceiver by sending the broadcasts the push SDK would send through the
 * application. push() wraps a JSON payload in a message broadcast. The first test binds a client
 * id to the signed-in user, then raises unread counts with f=2 and f=6 payloads and checks that
 * f=5 replaces the preset service conversation id. The second test shows that an f=7 payload opens
 * AlertDialogActivity while MainActivity is up. It then shows that an f=1 payload becomes a
 * notification once the activity manager reports no running processes.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.AlertDialogActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSNoticeUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import backend.Store;

/** M5: pushes reach GeTuiPushReceiver as the broadcast the GeTui SDK sends. */
public class M5PushReceiverTest extends AppTestBase {

    /**
     * Action of the receiver's intent filter. push(), the client-id broadcast and M6OpenPushTest
     * all send on it.
     */
    static final String ACTION = "com.igexin.sdk.action.YOUR_GETUI_APP_ID";

    /**
     * Builds a broadcast with action extra 10001, fixed appid, task and message ids, and the
     * JSON's default-charset bytes under "payload". Whatever receiver is registered for ACTION
     * gets it.
     */
    static void push(String json) {
        Intent i = new Intent(ACTION);
        i.putExtra("action", 10001);
        i.putExtra("appid", "YOUR_GETUI_APP_ID");
        i.putExtra("taskid", "task1");
        i.putExtra("messageid", "msg1");
        i.putExtra("payload", json.getBytes());
        RuntimeEnvironment.getApplication().sendBroadcast(i);
    }

    @Test
    public void clientIdIsBoundAndNoticePushUpdatesUnreadCounts() {
        MainActivity main = signIn("13840000041", "阿亮");
        Store.User me;
        synchronized (store()) {
            me = store().userByPhone("13840000041");
        }
        // A broadcast with action extra 10002 carries only a clientid. The test expects the app to
        // report it to the backend for this user.
        Intent cid = new Intent(ACTION);
        cid.putExtra("action", 10002);
        cid.putExtra("clientid", "cid4711");
        RuntimeEnvironment.getApplication().sendBroadcast(cid);
        // Polled because the client id reaches the store through a backend request.
        until(() -> "cid4711".equals(store().pushClientIds.get(me.objId)));

        // The notice is stored before the push, so the unread count fetched after it finds exactly
        // one and the badge reads "1".
        synchronized (store()) {
            store().addSystemNotice(me, 16, "", "邀请好友得好礼", "");
        }
        push("{\"f\":2,\"t\":1,\"ot\":16,\"ds\":\"邀请好友得好礼\"}");
        until(() -> "1".contentEquals(((TextView) main.findViewById(R.id.am_tv_msg_notice_unread)).getText()));

        // f=6 carries both counts itself
        push("{\"f\":6,\"badge\":3,\"sysMsgNum\":1}");
        // The payload's badge value of 3 is expected both on the dynamic badge and as
        // SSNoticeUtil's neighbour unread count.
        until(() -> "3".contentEquals(((TextView) main.findViewById(R.id.am_tv_msg_dynamic_unread)).getText()));
        assertEquals(3, SSNoticeUtil.getInstance().getNeighborUnreadNum());

        // f=5 gives the real customer-service id
        SSNoticeUtil.getInstance().setServiceConversations(main, "superservice");
        push("{\"f\":5,\"q\":\"service42\"}");
        idle(100);
        assertEquals("service42", SSNoticeUtil.getInstance().getPresetConversations().get(0).huanxinId);
    }

    @Test
    public void alertInForegroundAndNotificationInBackground() {
        MainActivity main = signIn("13840000042", "阿军");
        // MainActivity is in the foreground here, so this push is expected to open
        // AlertDialogActivity with the ds text in its dialog.
        push("{\"f\":7,\"ot\":13,\"ds\":\"新手任务送积分\"}");
        AlertDialogActivity alert = follow(AlertDialogActivity.class);
        assertTrue(M1NeighbourNoticeTest.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).contains("新手任务送积分"));

        // in the background a notice push is shown in the notification bar
        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        // Reporting no running processes is how this test puts the app in the background, which
        // routes the push to the notification bar.
        shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        push("{\"f\":1,\"t\":1,\"ot\":10,\"q\":\"u1\",\"ds\":\"有邻居回复了你\"}");
        idle(100);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only one notification is expected, so the first one is the f=1 push with the ds text as
        // its content.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("有邻居回复了你", shadowOf(n).getContentText().toString());
    }
}
