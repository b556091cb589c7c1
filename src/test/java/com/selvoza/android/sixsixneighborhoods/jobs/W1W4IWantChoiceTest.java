package com.selvoza.android.sixsixneighborhoods.jobs;

import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.neighbour;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.rows;
import static com.selvoza.android.sixsixneighborhoods.jobs.E1MyEventsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.db.SSGenerateDB;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetChildren;
import com.selvoza.android.sixsixneighborhoods.ui.loading.WelcomePageActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.want.IWantResultActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.want.IWantSelectOfLocationActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.want.IWantSelectOfPlayFriendActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.want.IWantSelectOfSportActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.want.IWantStartActivity;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Store;

/** W1 choosing what I want, then W2 a play friend, W3 a sport partner, W4 people from my hometown: the results match. */
public class W1W4IWantChoiceTest extends AppTestBase {

    /** A request another user made earlier (what users/want keeps). */
    static Store.Want wanted(Store.User u, int type, String a, String b) {
        synchronized (store()) {
            Store.Want w = new Store.Want();
            // The id joins user id and type, so a second request of the same type by the same user
            // would repeat it.
            w.objId = "w" + u.objId + type;
            w.userId = u.objId;
            w.type = type;
            w.key = "";
            w.dateCreated = "2024-05-01T08:00:00.000Z";
            // Counts up from 1 with the list size, so each seeded request gets a later value than
            // the ones before it.
            w.created = store().wants.size() + 1;
            // As the tests use them: type 1 is a child's gender and birthday, type 2 a sport id
            // and name, and any other type a province and city.
            if (type == 1) {
                w.gender = a;
                w.birthday = b;
            } else if (type == 2) {
                w.somethingId = a;
                w.somethingValue = b;
            } else {
                w.provinceName = a;
                w.cityName = b;
            }
            store().wants.add(w);
            return w;
        }
    }

    static ListView results(IWantResultActivity r) {
        return ((PullToRefreshListView) r.findViewById(R.id.pub_lv_content)).getRefreshableView();
    }

    private IWantStartActivity choose(int toggle) {
        IWantStartActivity s = start(IWantStartActivity.class, new Intent());
        // next starts disabled and must become enabled by the toggle, so every flow checks both
        // states before moving on.
        assertFalse(s.findViewById(R.id.ais_tv_next).isEnabled());
        click(s, toggle);
        assertTrue(s.findViewById(R.id.ais_tv_next).isEnabled());
        click(s, R.id.ais_tv_next);
        return s;
    }

    @Test
    public void sportPartnerResultsShareTheSport() {
        signIn("13830000021", "阿东");
        wanted(neighbour("13930000021", "小李"), 2, "ws2", "羽毛球");
        wanted(neighbour("13930000022", "小王"), 2, "ws3", "篮球");

        choose(R.id.ais_tv_find_play);
        IWantSelectOfSportActivity sport = follow(IWantSelectOfSportActivity.class);
        GridView grid = (GridView) sport.findViewById(R.id.ais_gv_select_list);
        // The choices arrive later, and waiting for all four also ensures that position 1 exists
        // before it is clicked.
        until(() -> grid.getAdapter().getCount() == 4);
        assertFalse(sport.findViewById(R.id.ais_tv_ok_btn).isEnabled());
        // Position 1 must be the sport ws2 (羽毛球), which both the shown texts and the last stored
        // request confirm below.
        grid.performItemClick(null, 1, 1);
        click(sport, R.id.ais_tv_ok_btn);

        IWantResultActivity r = follow(IWantResultActivity.class);
        ListView lv = results(r);
        rows(lv, 2); // me on top, then the neighbour who wants badminton too
        List<String> shown = texts(lv);
        assertTrue(shown.toString(), shown.contains("小李"));
        assertTrue(shown.contains("羽毛球"));
        assertFalse(shown.contains("小王"));
        synchronized (store()) {
            // The user's own request is the newest in the list, so its sport id shows that the
            // grid choice was sent.
            assertEquals("ws2", store().wants.get(store().wants.size() - 1).somethingId);
        }
    }

    @Test
    public void playFriendResultsHaveAChildOfTheSameAge() {
        signIn("13830000023", "阿东");
        wanted(neighbour("13930000023", "小李"), 1, "女", "2010-06-01");
        wanted(neighbour("13930000024", "小王"), 1, "男", "2018-06-01");

        choose(R.id.ais_tv_find_friend);
        IWantSelectOfPlayFriendActivity friend = follow(IWantSelectOfPlayFriendActivity.class);
        // The date is left untouched, so the default alone must match the neighbour with a 2010
        // child and exclude the one with a 2018 child.
        assertTrue(friend.findViewById(R.id.ais_tv_ok_btn).isEnabled()); // 2010-01-01 by default
        click(friend, R.id.ais_tv_ok_btn);

        ListView lv = results(follow(IWantResultActivity.class));
        rows(lv, 2);
        assertTrue(texts(lv).contains("小李"));
        assertFalse(texts(lv).contains("小王"));
    }

    @Test
    public void aBirthdayBefore1995ShowsTheDateThatIsSent() {
        signIn("13830000029", "阿东");
        // Gives the signed-in user's child a birthday before 1995; the selector is expected to
        // show 1995-01-01 instead.
        SSApplication.getInstance().getAdminUser().userInfo.children = new NetChildren();
        SSApplication.getInstance().getAdminUser().userInfo.children.birthday = "1990-05-01";

        choose(R.id.ais_tv_find_friend);
        IWantSelectOfPlayFriendActivity friend = follow(IWantSelectOfPlayFriendActivity.class);
        assertEquals("1995-01-01", ((TextView) friend.findViewById(R.id.ais_tv_age_select)).getText().toString());
    }

    @Test
    public void hometownResultsComeFromTheSameCity() {
        signIn("13830000025", "阿东");
        wanted(neighbour("13930000025", "小李"), 3, "浙江省", "杭州市");
        wanted(neighbour("13930000026", "小王"), 3, "浙江省", "宁波市");
        start(WelcomePageActivity.class, new Intent()); // loads the regions the dialog lists
        // The region table fills after the welcome screen starts, so the dialog is opened only
        // once it is not empty.
        until(() -> !SSGenerateDB.getInstance().getMainDataOfRegionList().isEmpty());

        choose(R.id.ais_tv_find_location);
        IWantSelectOfLocationActivity location = follow(IWantSelectOfLocationActivity.class);
        click(location, R.id.ais_tv_hometown_select);
        Dialog town = ShadowDialog.getLatestDialog();
        U2EditProfileTest.drag(town.findViewById(R.id.qtsd_wv_left), 1); // 北京市 -> 浙江省 杭州市
        town.findViewById(R.id.qtsd_tv_success).performClick();
        assertTrue(location.findViewById(R.id.ais_tv_ok_btn).isEnabled());
        click(location, R.id.ais_tv_ok_btn);

        ListView lv = results(follow(IWantResultActivity.class));
        rows(lv, 2);
        assertTrue(texts(lv).contains("小李"));
        assertFalse(texts(lv).contains("小王"));
    }
}
