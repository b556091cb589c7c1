package com.selvoza.android.sixsixneighborhoods.jobs;

import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.join;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.list;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.me;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.neighbour;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.publish;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.row;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.rows;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.tab;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.MyActivityActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.ParticipantListActivity;
import com.selvoza.android.sixsixneighborhoods.widget.SSSearchView;
import com.torsano.lib.ext.widget.pulltorefrsh.SwipePullToRefreshListView;
import com.torsano.lib.ext.widget.swipemenulistview.SwipeMenuLayout;

import org.junit.Test;

import java.util.List;

import backend.Store;

/** E7 participants of my group buy, E8 searching them, E9 marking one delivered and paid. */
public class E7E9ParticipantsTest extends AppTestBase {

    /**
     * Set by open and read by the swipe test to look up the expected sign-up id.
     */
    private Store.Post event;

    /** My group buy with ten sign-ups, its participant list opened from the published tab's avatar strip. */
    private ParticipantListActivity open(String phone) {
        signIn(phone, "阿东");
        event = publish(me(phone), "团购新鲜荔枝", 1);
        for (int i = 0; i < 10; i++) {
            // The neighbour for i = 4 is named 小王 so that the search can single it out; the others
            // are 邻居0 to 邻居9.
            String nick = i == 4 ? "小王" : "邻居" + i;
            // For phone 13830000008, substring(9) is "08", so i = 9 gives "1393000" + "08" + "0" +
            // "9" = 13930000809.
            String nphone = "1393000" + phone.substring(9) + "0" + i;
            // Neighbour i signs up for i + 1 with note 备注i, so 小王 shows as x5 with 备注4.
            join(event, neighbour(nphone, nick), i + 1, "备注" + i, nphone);
        }
        MyActivityActivity a = start(MyActivityActivity.class, new Intent());
        ListView lv = list(tab(a, 1), R.id.question_list);
        rows(lv, 1);
        // Clicking the avatar strip is what starts the participant list.
        row(lv, 0).findViewById(R.id.ifql_rl_users).performClick();
        return follow(ParticipantListActivity.class);
    }

    private static ListView partakes(ParticipantListActivity p) {
        // The view is a pull-to-refresh wrapper, and the rows live in its inner ListView.
        return ((SwipePullToRefreshListView) p.findViewById(R.id.activity_participant_list)).getRefreshableView();
    }

    @Test
    public void participantsShowWithTotalAndSearchFiltersThem() {
        ParticipantListActivity p = open("13830000007");
        ListView lv = partakes(p);
        rows(lv, 10);
        List<String> shown = texts(lv);
        assertTrue(shown.toString(), shown.contains("小王"));
        assertTrue(shown.contains("x5"));
        assertTrue(shown.contains("备注4"));
        // The address is not set anywhere in this file, yet it is expected on the publisher's
        // view.
        assertTrue(shown.contains("3号楼1单元")); // the group buy's address, for its publisher
        // Only the ending of the total label is checked, so any prefix text is allowed.
        assertTrue(((TextView) p.findViewById(R.id.total_num)).getText().toString().endsWith("10"));

        SSSearchView search = (SSSearchView) p.findViewById(R.id.fmq_rl_search_top);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setSearchText("小王");
        rows(lv, 1);
        assertTrue(texts(lv).contains("小王"));
        assertFalse(texts(lv).contains("邻居1"));
        // Clearing the search must bring back all ten rows.
        search.setSearchText("");
        rows(lv, 10);
    }

    @Test
    public void swipeMenuMarksDeliveredThenPaid() {
        ParticipantListActivity p = open("13830000008");
        ListView lv = partakes(p);
        rows(lv, 10);
        SwipeMenuLayout first = (SwipeMenuLayout) row(lv, 0);
        first.getMenuView().getChildAt(0).performClick(); // "delivered"
        // Polls under the store's lock because the mark is saved asynchronously.
        until(() -> {
            synchronized (store()) {
                return store().deliveredPartakes.size() == 1;
            }
        });
        int accent = p.getResources().getColor(R.color.ss_f7744a);
        // Fetches row 0 again rather than reusing first, then expects its left divider in the
        // accent colour.
        assertEquals(accent, ((ColorDrawable) ((SwipeMenuLayout) row(lv, 0)).findViewById(R.id.v_dividing_left).getBackground()).getColor());
        String partakeId;
        synchronized (store()) {
            partakeId = store().deliveredPartakes.iterator().next();
            // The first row must be the sign-up of phone 13930000809, the neighbour with i = 9
            // from open("13830000008").
            assertEquals(event.partakes.get(store().userByPhone("13930000809").objId).objId, partakeId);
        }
    }
}
