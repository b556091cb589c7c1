/*
 * Checks that a praise from the my-events list is counted once, that a second tap takes it back,
 * and that the circle feed on the main screen follows both changes. The neighbour's event is
 * joined by the signed-in user and already praised by the neighbour, so every count starts at 1.
 * The test first waits for the circle tab to show 1, then taps the praise count on the joined tab
 * and waits for 2 in both the list row and the circle feed of the MainActivity still running
 * underneath. The store is checked each time under its lock.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.join;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.list;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.me;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.neighbour;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.publish;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.row;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.rows;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.text;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.MyActivityActivity;

import org.junit.Test;

import backend.Store;

/** E2: praising and un-praising an event from the list of my events; the circle's count follows. */
public class E2PraiseInListTest extends AppTestBase {

    /** The praise count of the (only) row of the circle's feed. */
    private static String circleZan(MainActivity main) {
        // Takes the first visible praise-count view in the main window; get(0) throws if the feed
        // has no row yet, so callers poll it inside until().
        return CircleTestBase.<TextView>views(main.getWindow().getDecorView(), R.id.ifql_tv_zan_num).get(0).getText().toString();
    }

    @Test
    public void praiseCountsOnceAndCancelTakesItBack() {
        MainActivity main = signIn("13830000002", "阿东", 1); // a verified member may praise
        Store.User me = me("13830000002");
        Store.User li = neighbour("13830000092", "小李");
        Store.Post e = publish(li, "周末一起爬山", 2);
        join(e, me, 1, "", "13830000002");
        synchronized (store()) {
            // A praise by the neighbour is seeded first, so the count starts at 1 and a cancel
            // back to 1 can be told apart from a reset to 0.
            e.praisedBy.put(li.objId, "2024-05-01T08:00:00.000Z");
        }
        click(main, R.id.am_tv_tab_question); // the circle's feed holds the event too
        // Both the event's title and its count of 1 must be in the feed before the my-events
        // screen opens over it.
        until(() -> CircleTestBase.shows(main, "周末一起爬山") && "1".equals(circleZan(main)));

        MyActivityActivity a = start(MyActivityActivity.class, new Intent());
        ListView lv = list(tab(a, 0), R.id.question_list);
        rows(lv, 1);
        // The row is laid out again before its praise view is read.
        TextView zan = (TextView) row(lv, 0).findViewById(R.id.ifql_tv_zan_num);
        assertEquals("1", zan.getText().toString());

        zan.performClick();
        until(() -> "2".equals(text(lv, 0, R.id.ifql_tv_zan_num)));
        // The main screen's feed has to pick up the new count as well, not only the list where the
        // tap was made.
        until(() -> "2".equals(circleZan(main)));
        synchronized (store()) {
            assertTrue(e.praisedBy.containsKey(me.objId));
        }

        ((TextView) row(lv, 0).findViewById(R.id.ifql_tv_zan_num)).performClick();
        // The row is looked up again after relayout, and the count has to drop back by one.
        until(() -> "1".equals(text(lv, 0, R.id.ifql_tv_zan_num)));
        until(() -> "1".equals(circleZan(main)));
        synchronized (store()) {
            // A size of 1 means only the neighbour's praise is left, so the cancel removed the
            // user's own entry instead of adding another one.
            assertEquals(1, e.praisedBy.size());
        }
    }
}
