/*
 * Tests that screens not covered elsewhere start through their own static start methods and show
 * their data. open signs in, records the user's objId in uid, runs the given starter against the
 * main screen, follows to the started activity, and fails if it finished at once. Tests that check
 * data prepare it in the Store under its lock, either before the start or inside the starter, then
 * wait for text on screen or for Store changes such as points, inventory, exchanges or feedback.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static com.selvoza.android.sixsixneighborhoods.jobs.CommunityScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetAroundCommunityInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetAroundCommunityList;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.MarketCategoryActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.NeighborNoticeActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.SystemNoticeActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.SelectCommunityActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.UserInfoRegSubmitActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.*;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import org.junit.Test;

import java.util.function.Consumer;

/** L: the leftover screens open, started as their own start methods say, and show their data. */
public class LLeftoverScreensTest extends AppTestBase {

    /**
     * Holds the objId of the user signed in by the current test, so that starter lambdas and later
     * Store checks can read it.
     */
    private String uid;

    /** Signs in, runs the screen's start method from the main screen and opens what it starts. */
    private <T extends Activity> T open(String phone, Consumer<Activity> starter, Class<T> cls) {
        MainActivity main = signIn(phone, "老用户");
        synchronized (store()) {
            // uid is assigned before the starter runs, so a starter lambda may already use it to
            // link other users to this one.
            uid = store().userByPhone(phone).objId;
        }
        starter.accept(main);
        T a = follow(cls);
        idle(500);
        // A screen that finishes itself during start fails here, and the message names its class.
        assertFalse(cls.getSimpleName() + " closed", a.isFinishing());
        return a;
    }

    @Test
    public void integralMallListsProductsAndExchangeTakesThePoints() {
        MainActivity main = signIn("13860000281", "老用户");
        synchronized (store()) {
            uid = store().userByPhone("13860000281").objId;
            // The user starts with 300 points, and the exchange below must bring this to 200.
            store().addScore(uid, 300, "签到");
        }
        IntegralMallActivity.start(main);
        IntegralMallActivity mall = follow(IntegralMallActivity.class);
        // The mall's products are read from the ListView inside the pull-to-refresh widget.
        until(() -> U23PointsHistoryTest.rows(((android.widget.ListView) ((com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase<?>)
                mall.findViewById(R.id.fmu_lv_listview)).getRefreshableView())).contains("环保购物袋"));

        // The exchange is started with "100" and "1", and the 100 matches the drop from 300 to 200
        // points checked below.
        IntegralExchangeActivity.start(main, "100", "1");
        IntegralExchangeActivity x = follow(IntegralExchangeActivity.class);
        type(x, R.id.fmu_integral_exchange_contact_person_edit, "老用户");
        type(x, R.id.fmu_integral_exchange_mobile_phone_edit, "13860000281");
        type(x, R.id.fmu_integral_exchange_single_edit, "3号楼");
        type(x, R.id.fmu_integral_exchange_home_edit, "502");
        click(x, R.id.fmu_btn_integral_exchange_ok);
        until(() -> {
            synchronized (store()) {
                return store().score(uid) == 200;
            }
        });
        synchronized (store()) {
            // The exchange also changes the stock of shop entry 1, kept as the string "19", and
            // records one exchange for the user.
            assertEquals("19", store().shop.get(1).inventoryLevel);
            assertEquals(1, store().exchanges(uid).size());
        }
    }

    @Test
    public void myIntegralListsRecords() {
        MainActivity main = signIn("13860000282", "老用户");
        synchronized (store()) {
            // A 5-point record labelled 每日签到 is added, so the list row can be found by that label.
            store().addScore(store().userByPhone("13860000282").objId, 5, "每日签到");
        }
        MyIntegralActivity.start(main);
        MyIntegralActivity a = follow(MyIntegralActivity.class);
        android.widget.ListView lv = (android.widget.ListView) ((com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase<?>)
                a.findViewById(R.id.fmu_lv_my_integral)).getRefreshableView();
        until(() -> U23PointsHistoryTest.rows(lv).contains("每日签到"));
    }

    @Test
    public void inventingDegreeShowsTheCount() {
        InventingDegreeActivity a = open("13860000283", m -> {
            synchronized (store()) { // an invitee without a photo: the records once crashed on it
                // invitedBy maps the invitee's objId to the inviter's uid, which open has already
                // set.
                store().invitedBy.put(store().newUser("13860000296", "123456", "新邻居").objId, uid);
            }
            InventingDegreeActivity.start(m);
        }, InventingDegreeActivity.class);
        // The screen must show the invite count "x1" and the invitee's name together.
        until(() -> shows(a, "x1") && shows(a, "新邻居"));
    }

    @Test
    public void inventingDegreeShowsCommunityAndUnit() {
        // A one-slot array carries the community name out of the starter lambda to the assertions.
        String[] community = new String[1];
        InventingDegreeActivity a = open("13860000297", m -> {
            synchronized (store()) {
                backend.Store.User n = store().newUser("13860000298", "123456", "楼上邻居");
                // The invitee is placed in the inviter's community and given a room unit, and the
                // screen must show both.
                n.communityId = store().userByPhone("13860000297").communityId;
                community[0] = store().communities.get(n.communityId).name;
                store().profile(n).roomUnit = "3栋2单元";
                store().invitedBy.put(n.objId, uid);
            }
            InventingDegreeActivity.start(m);
        }, InventingDegreeActivity.class);
        until(() -> shows(a, "楼上邻居"));
        assertTrue(shows(a, community[0]));
        assertTrue(shows(a, "3栋2单元"));
    }

    @Test
    public void questionFeedBackIsKept() {
        // The feedback screen is started with an empty second argument.
        QuestionFeedBackActivity a = open("13860000284", m -> QuestionFeedBackActivity.start(m, ""), QuestionFeedBackActivity.class);
        type(a, R.id.fmu_et_question_feedback, "电梯经常坏");
        ((SSTittleBar) a.findViewById(R.id.fmu_question_feedback_title)).getExt().performClick();
        until(() -> {
            synchronized (store()) {
                // The feedback is counted as kept once a supplement appears, and its description
                // must equal the text typed.
                return !store().supplements.isEmpty();
            }
        });
        synchronized (store()) {
            assertEquals("电梯经常坏", store().supplements.get(0).desc);
        }
    }

    @Test
    public void inventingNeighborhoodOpens() {
        // Start methods that take only the activity fit Consumer<Activity> directly as method
        // references.
        open("13860000285", InventingNeighborhoodActivity::start, InventingNeighborhoodActivity.class);
    }

    @Test
    public void integralMallNewOpens() {
        open("13860000286", IntegralMallNewActivity::start, IntegralMallNewActivity.class);
    }

    @Test
    public void neighborNoticeOpens() {
        open("13860000287", NeighborNoticeActivity::start, NeighborNoticeActivity.class);
    }

    @Test
    public void systemNoticeOpens() {
        open("13860000288", SystemNoticeActivity::start, SystemNoticeActivity.class);
    }

    @Test
    public void attentionNewOpens() {
        open("13860000289", m -> MyAttentionNewActivity.start(m, 0), MyAttentionNewActivity.class);
    }

    @Test
    public void collectionOpens() {
        open("13860000290", MyCollectionActivity::start, MyCollectionActivity.class);
    }

    @Test
    public void otherActivityOpens() {
        // The screen is started for the signed-in user's own userInfo, with 0 as the second
        // argument.
        open("13860000291", m -> OtherActivityActivity.start(m, 0, SSApplication.getInstance().getAdminUser().userInfo),
                OtherActivityActivity.class);
    }

    @Test
    public void marketCategoryOpens() {
        open("13860000292", m -> MarketCategoryActivity.start(m, 1, ""), MarketCategoryActivity.class);
    }

    @Test
    public void selectCommunityOpens() {
        // The community picker gets 1, false and the list built by around().
        open("13860000293", m -> SelectCommunityActivity.start(m, 1, false, around()),
                SelectCommunityActivity.class);
    }

    /** Around communities as the stand-in lists them (the event form hands its list on like this). */
    private static NetAroundCommunityList around() {
        NetAroundCommunityList l = new NetAroundCommunityList();
        // The fields are written into the community object held by the new list, which the code
        // never assigns itself.
        l.community.id = "m101";
        l.community.name = "望京花园";
        // The around list has one entry, so the picker has the home community plus one neighbour.
        l.aroundList = new java.util.ArrayList<>();
        NetAroundCommunityInfo near = new NetAroundCommunityInfo();
        near.id = "m102";
        near.name = "朝阳新城";
        l.aroundList.add(near);
        return l;
    }

    @Test
    public void userInfoRegSubmitOpens() {
        open("13860000294", UserInfoRegSubmitActivity::start, UserInfoRegSubmitActivity.class);
    }

    @Test
    public void myCategoryOpens() {
        open("13860000295", MyCategoryActivity::start, MyCategoryActivity.class);
    }
}
