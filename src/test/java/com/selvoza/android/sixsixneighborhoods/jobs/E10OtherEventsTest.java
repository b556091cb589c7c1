/*
 * Seeds two neighbours of the first community through the E1MyEventsTest helpers, then opens
 * OtherActivityActivity on the events tab of one of them and checks that its list holds what that
 * user published or joined and nothing else. The first neighbour publishes one event and signs up
 * for one of the second neighbour's two events. The test then shows the first neighbour's page,
 * waits for exactly two rows, reads their visible texts and taps a row to reach the event detail
 * screen. The store is seeded before the screen starts, so its first load already sees the events.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.join;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.neighbour;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.publish;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.rows;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserInfo;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.OtherActivityFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailActivityQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.OtherActivityActivity;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;

import org.junit.Test;

import java.util.List;

import backend.Store;

/** E10: another user's events (published or joined) in the events tab of OtherActivityActivity. */
public class E10OtherEventsTest extends AppTestBase {

    @Test
    public void otherUsersEventsListAndOpen() {
        MainActivity main = signIn("13830000010", "阿东");
        Store.User li = neighbour("13930000010", "小李");
        Store.User wang = neighbour("13930000011", "小王");
        publish(li, "周末一起爬山", 2);
        // The first neighbour signs up for one place in the second neighbour's group-buy, so this
        // event belongs in the list as a joined one.
        join(publish(wang, "团购新鲜荔枝", 1), li, 1, "", "13930000010");
        // An event the shown user neither published nor joined; the assertion below checks that it
        // stays out of the list.
        publish(wang, "小王自己的活动", 2);

        // The page is opened for the first neighbour; the community object is taken from the
        // signed-in user's profile rather than built by hand.
        NetUserInfo user = new NetUserInfo();
        user.objId = li.objId;
        user.nickName = li.nickName;
        user.community = SSApplication.getInstance().getAdminUser().userInfo.community;
        OtherActivityActivity.start(main, OtherActivityActivity.TYPE_ACTIVITY, user);
        OtherActivityActivity other = follow(OtherActivityActivity.class);
        // Lets the activity attach its fragments before the fragment manager is searched.
        idle(100);
        OtherActivityFragment f = null;
        // The last OtherActivityFragment found wins; if there is none, f stays null and the next
        // line fails with a NullPointerException.
        for (Fragment x : other.getSupportFragmentManager().getFragments()) {
            if (x instanceof OtherActivityFragment) f = (OtherActivityFragment) x;
        }
        ListView lv = ((PullToRefreshListView) f.getView().findViewById(R.id.pub_lv_content)).getRefreshableView();
        // Blocks until exactly two data rows (one published, one joined) are in the adapter, and
        // lays them out.
        rows(lv, 2);
        List<String> shown = texts(lv);
        assertTrue(shown.toString(), shown.toString().contains("周末一起爬山"));
        assertTrue(shown.toString().contains("团购新鲜荔枝"));
        assertFalse(shown.toString().contains("小王自己的活动"));

        // Position 1 is the first data row when the list carries the single pull header that
        // rows() leaves out of its count.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        follow(DetailActivityQuestionActivity.class);
    }
}
