/*
 * Tests the neighbour notice list in the message tab. openNotices signs in, adds a follow notice
 * and a topic reply from a new neighbour to the Store, sends the unread-count broadcast, waits for
 * the count 2, and opens the tab's notice section. list finds the notice ListView inside
 * MsgDynamicFragment. texts and unreadDots read the visible rows, and the two tests check both the
 * rows and the Store after a tap or a delete.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.DetailSpecialActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.MsgDynamicFragment;
import com.torsano.lib.ext.widget.pulltorefrsh.SwipePullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** M1: neighbour notices in the message tab: list with unread count, tap marks read and opens, delete. */
public class M1NeighbourNoticeTest extends AppTestBase {

    /**
     * Both are set by openNotices and read by the tests to find the user's notices in the Store.
     */
    private Store.User me, neighbour;

    private MainActivity openNotices(String phone) {
        MainActivity main = signIn(phone, "阿明");
        synchronized (store()) {
            me = store().userByPhone(phone);
            neighbour = store().newUser("13840000199", "123456", "邻居小李");
            // The follow notice points at the neighbour's own objId, while the topic notice points
            // at topic "sp1" and carries a reply and the topic title.
            store().addNeighbourNotice(me, neighbour, "person", neighbour.objId, "关注了你", "");
            store().addNeighbourNotice(me, neighbour, "topic", "sp1", "说得真好", "小区停车怎么办");
        }
        // a push tells the main screen to fetch the unread counts again
        MainActivity.sendBroadcastUpdateUnreadNum(main, true);
        // The unread count shows "2", one for each notice added above.
        until(() -> "2".contentEquals(((TextView) main.findViewById(R.id.am_tv_msg_dynamic_unread)).getText()));
        click(main, R.id.am_tv_tab_message);
        idle(100);
        click(main, R.id.am_tv_msg_dynamic);
        idle(100);
        return main;
    }

    private static ListView list(MainActivity main) {
        // The notice list is searched for among the main screen's fragments, and a missing
        // fragment fails with an AssertionError.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MsgDynamicFragment) {
                return ((SwipePullToRefreshListView) f.getView().findViewById(R.id.lv_msg_dynamic_list)).getRefreshableView();
            }
        }
        throw new AssertionError("no neighbour notice list");
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Only each TextView's own visibility is checked, and texts are collected depth-first in
        // child order.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static int unreadDots(ListView lv) {
        int n = 0;
        // Only rows currently attached as ListView children are counted, so rows scrolled out of
        // view would be missed.
        for (int i = 0; i < lv.getChildCount(); i++) {
            View dot = lv.getChildAt(i).findViewById(R.id.an_iv_unread_icon);
            if (dot != null && dot.getVisibility() == View.VISIBLE) n++;
        }
        return n;
    }

    @Test
    public void listShowsNoticesAndTapReadsAndOpens() {
        MainActivity main = openNotices("13840000001");
        ListView lv = list(main);
        until(() -> lv.getAdapter().getCount() == 3); // the pull list's header and 2 rows
        idle(100);
        // Both the reply text and the neighbour's name must appear among the visible texts.
        assertTrue(texts(lv).contains("说得真好"));
        assertTrue(texts(lv).contains("邻居小李"));
        // Child 0 is the header, child 1 is the topic notice and child 2 is the follow notice.
        TextView follow = lv.getChildAt(2).findViewById(R.id.an_tv_reply); // the follow notice's own text
        assertTrue(follow.isShown() && "关注了你".contentEquals(follow.getText()));
        assertEquals(2, unreadDots(lv));

        // Position 1 is the topic notice, since the header takes position 0, and tapping it must
        // start DetailSpecialActivity.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailSpecialActivity.class.getName(), next.getComponent().getClassName());
        // The tap marks the Store's first notice read and leaves the second unread.
        until(() -> store().neighbourNotices.get(me.objId).get(0).read);
        assertFalse(store().neighbourNotices.get(me.objId).get(1).read);
        // The message tab's unread count drops from 2 to 1.
        until(() -> "1".contentEquals(((TextView) main.findViewById(R.id.am_tv_message_unread)).getText()));
    }

    @Test
    public void longPressDeletesOnServerAndRow() {
        MainActivity main = openNotices("13840000002");
        ListView lv = list(main);
        until(() -> lv.getAdapter().getCount() == 3);
        idle(100);
        // A long press on child 2, the follow notice, opens a confirm dialog whose right button
        // deletes.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(2), 2, 2);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.wod_tv_right).performClick();
        // The server copy drops to one notice first, then the adapter to 2 rows, which are the
        // header plus one remaining row.
        until(() -> store().neighbourNotices.get(me.objId).size() == 1);
        until(() -> lv.getAdapter().getCount() == 2);
        idle(100);
        assertFalse(texts(lv).contains("关注了你"));
        // One unread dot remains, and the tab count stays "1" because the deleted follow notice
        // was never read.
        assertEquals(1, unreadDots(lv));
        assertEquals("1", ((TextView) main.findViewById(R.id.am_tv_message_unread)).getText().toString());
    }
}
