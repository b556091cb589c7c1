/*
 * Robolectric tests of the "my events" screen, one per action. In the quit test, the user signs
 * in, joins a neighbour's event, quits it from tab 0 through a confirm dialog, and the test waits
 * for the list to empty before checking the store. In the end test, the user ends an event they
 * published from tab 1, and the test checks the row's flag, the restart label, the disabled end
 * button and the store's closed state. Helpers such as publish, join, rows, row and text are
 * statically imported from E1MyEventsTest; signIn, start, until and store() come from the
 * AppTestBase superclass.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.join;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.list;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.me;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.neighbour;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.publish;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.row;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.rows;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.tab;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.MyActivityActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** E4 quitting an event I joined, E5 ending one I published (then it takes no more sign-ups). */
public class E4E5QuitEndTest extends AppTestBase {

    /**
     * Clicks the right-hand button of the most recently shown dialog, so it must run after the
     * click that opened that dialog.
     */
    private static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.wod_tv_right).performClick();
    }

    @Test
    public void quitRemovesTheRowAndMySignUp() {
        signIn("13830000005", "阿东");
        Store.User me = me("13830000005");
        Store.Post e = publish(neighbour("13930000005", "小李"), "周末一起爬山", 2);
        join(e, me, 1, "", "13830000005");
        MyActivityActivity a = start(MyActivityActivity.class, new Intent());
        ListView lv = list(tab(a, 0), R.id.question_list);
        rows(lv, 1);

        row(lv, 0).findViewById(R.id.exit_activity).performClick();
        confirm();
        // The list counts as empty when no data rows remain after headers and footers are
        // subtracted, or when the first data item is the EmptyAdapter placeholder.
        until(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 0
                || lv.getAdapter().getItem(lv.getHeaderViewsCount()) instanceof com.selvoza.android.sixsixneighborhoods.adapter.EmptyAdapter.Empty);
        // Store reads happen under the store's lock.
        synchronized (store()) {
            // Quitting must delete my sign-up, which is keyed by my user id in the event's
            // partakes map.
            assertNull(e.partakes.get(me.objId));
        }
    }

    @Test
    public void endedEventShowsEndedOffersRestartAndRefusesSignUps() {
        signIn("13830000006", "阿东");
        Store.Post e = publish(me("13830000006"), "拼车去机场", 2);
        MyActivityActivity a = start(MyActivityActivity.class, new Intent());
        ListView lv = list(tab(a, 1), R.id.question_list);
        rows(lv, 1);

        row(lv, 0).findViewById(R.id.close_parte_activity).performClick();
        confirm();
        String ended = a.getString(R.string.layout_question_the_ended);
        // Waits until the row's flag shows the "ended" text; only then are the label, the button
        // and the store checked.
        until(() -> ended.equals(text(lv, 0, R.id.ifql_tv_ac_flag)));
        assertEquals(a.getString(R.string.activity_restart), text(lv, 0, R.id.activity_edit));
        assertFalse(row(lv, 0).findViewById(R.id.close_parte_activity).isEnabled());
        synchronized (store()) {
            // Ending records the event id in closedEvents, and eventOpen must then report the
            // event as not open.
            assertTrue(store().closedEvents.contains(e.objId));
            assertFalse(store().eventOpen(e));
        }
    }
}
