/*
 * Covers a signed-in user without a community. hangzhouCommunities creates such a user in Store
 * and logs in, then waits for the city list and taps 杭州. It then waits until both of that city's
 * communities are listed. From there, one test joins 西溪花园, and one checks that the open-community
 * button starts exactly one screen. The last applies to open a community: it is refused without a
 * name, then ends on the applying screen, whose exit is logout.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.ui.loading.LoginSelectActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.CitySelectActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.CommunityOpenActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.CommunitySelectActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.CommApplyingActivity;
import com.selvoza.android.sixsixneighborhoods.wxapi.WXLoginActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Store;

/** A7: a user without community logs in, picks a city and a community, or applies to open a new one. */
public class A7CommunityTest extends ATestBase {

    /** Logs in a user without community: the app opens the city list (type 1), then the city's communities. */
    private CommunitySelectActivity hangzhouCommunities(String phone) {
        // Leaving communityId unset is what makes the login route to city choice.
        synchronized (store()) {
            store().newUser(phone, "123456", "无小区");
        }
        WXLoginActivity login = start(WXLoginActivity.class, new Intent());
        type(login, R.id.awl_et_phone, phone);
        type(login, R.id.awl_et_pwd, "123456");
        press(login, R.id.awl_tv_login);
        CitySelectActivity cities = follow(CitySelectActivity.class);
        // 北京 showing is taken as the sign that the city list has loaded before 杭州 is tapped.
        until(() -> shows(cities, "北京"));
        tap(cities, "杭州");
        CommunitySelectActivity communities = follow(CommunitySelectActivity.class);
        // Both communities must be listed before returning, so a tap on either one finds its row.
        until(() -> shows(communities, "钱塘汇") && shows(communities, "西溪花园"));
        return communities;
    }

    @Test
    public void pickCityAndCommunity() {
        CommunitySelectActivity communities = hangzhouCommunities("13800000701");
        tap(communities, "西溪花园");
        // The chosen community is confirmed in a dialog before the app moves on.
        confirmDialog();
        follow(MainActivity.class);
        synchronized (store()) {
            // m302 must be the id stored for 西溪花园, and the change must reach the server's record,
            // not only the app.
            assertEquals("m302", store().userByPhone("13800000701").communityId);
        }
        assertEquals("西溪花园", SSApplication.getInstance().getAdminUser().userInfo.community.communityName);
    }

    @Test
    public void openCommunityStartsOnlyTheOpenScreen() {
        CommunitySelectActivity communities = hangzhouCommunities("13800000703");
        press(communities, R.id.acs_tv_open_community);
        List<String> started = new ArrayList<>();
        // Keeps collecting until no start occurs within 2000 ms of looper clock. A repeated start
        // of the open screen, or any other screen, would make the list differ.
        for (Intent i; (i = nextStarted(2000)) != null; ) started.add(i.getComponent().getClassName());
        assertEquals(Collections.singletonList(CommunityOpenActivity.class.getName()), started);
    }

    @Test
    public void applyToOpenCommunityNeedsNameThenWaits() {
        CommunitySelectActivity communities = hangzhouCommunities("13800000702");
        press(communities, R.id.acs_tv_open_community);
        CommunityOpenActivity open = follow(CommunityOpenActivity.class);
        type(open, R.id.aco_et_address, "西湖区文三路1号");
        // Submitting with an address but no name must show the tip. The empty applications list
        // below confirms nothing was sent.
        press(open, R.id.aco_tv_submit_btn);
        until(() -> shows(open, R.string.tip_community_name_not_empty));
        synchronized (store()) {
            assertTrue(store().applications.isEmpty());
        }

        type(open, R.id.aco_et_name, "文三新村");
        press(open, R.id.aco_tv_submit_btn);
        // A valid submit leads to the applying screen, not main, because the community does not
        // exist yet.
        CommApplyingActivity applying = follow(CommApplyingActivity.class);
        assertTrue(shows(applying, "文三新村"));
        assertTrue(shows(applying, "信息已提交，等待审核"));
        assertTrue(shows(applying, "退出登录"));
        synchronized (store()) {
            Store.User u = store().userByPhone("13800000702");
            assertEquals("文三新村", u.communityApply);
            // Exactly one application is stored, so the refused first submit added none.
            assertEquals(1, store().applications.size());
        }
        // no community yet: the only way on is to log out to the landing screen
        assertEquals(View.VISIBLE, applying.findViewById(R.id.tv_login_out).getVisibility());
        press(applying, R.id.tv_login_out);
        follow(LoginSelectActivity.class);
    }
}
