/*
 * Runs the system-notice flow of the message tab against the backend store. It seeds two notices
 * for a signed-in user, waits for the unread badge to read 2, then opens the notice list. It taps
 * a row and checks that WebActivity starts and that only one notice turns read. It then leaves the
 * list and checks that the other notice turns read too. Writes to the store hold its lock, and
 * every check of state the app changes over the network waits with until().
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.MsgNoticeFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.torsano.lib.ext.widget.pulltorefrsh.SwipePullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Store;

/** M2: system notices in the message tab: list, tap marks read and opens by openType, leaving reads all. */
public class M2SystemNoticeTest extends AppTestBase {

    @Test
    public void listTapOpensWebAndLeavingReadsAll() {
        MainActivity main = signIn("13840000011", "阿红");
        Store.User me;
        synchronized (store()) {
            me = store().userByPhone("13840000011");
            // The numeric argument and the second string are passed through as given. Only the
            // second notice carries a page address.
            store().addSystemNotice(me, 10, "u1", "你有一位新邻居", "");
            store().addSystemNotice(me, 3, "w1", "社区活动报名开始了", "http://127.0.0.1:18080/h5/event.html");
        }
        // Asks MainActivity to refresh its unread counts, so the badge can pick up the two notices
        // seeded just above.
        MainActivity.sendBroadcastUpdateUnreadNum(main, true);
        // Two unread notices were seeded, so the notice badge is expected to read "2".
        until(() -> "2".contentEquals(((TextView) main.findViewById(R.id.am_tv_msg_notice_unread)).getText()));
        click(main, R.id.am_tv_tab_message);
        idle(100);
        click(main, R.id.am_tv_msg_notice);
        idle(100);
        // Stays null if no MsgNoticeFragment is attached. In that case the wait below fails with a
        // NullPointerException instead of a timeout.
        ListView lv = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MsgNoticeFragment) {
                // The rows live in the ListView that the pull-to-refresh wrapper holds, not in the
                // wrapper itself.
                lv = ((SwipePullToRefreshListView) f.getView().findViewById(R.id.lv_msg_dynamic_list)).getRefreshableView();
            }
        }
        // Copied into a second local so the lambdas below can capture it.
        ListView list = lv;
        until(() -> list.getAdapter().getCount() == 3); // the pull list's header and 2 rows
        idle(100);
        List<String> texts = M1NeighbourNoticeTest.texts(list);
        assertTrue(texts.contains("社区活动报名开始了"));
        assertTrue(texts.contains("你有一位新邻居"));

        // Position 1 skips the header row. The checks below expect this tap to open WebActivity
        // and to mark only the store's first notice read.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        // The read mark reaches the store through a backend request, so it is polled.
        until(() -> store().systemNotices.get(me.objId).get(0).read);
        assertFalse(store().systemNotices.get(me.objId).get(1).read);

        // leaving the system notices with one unread marks all read on the server
        click(main, R.id.am_tv_msg_private);
        // Polled for the same reason: the read-all request lands in the store some time after the
        // tab switch.
        until(() -> store().systemNotices.get(me.objId).get(1).read);
    }
}
