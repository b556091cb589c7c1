package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;

import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.FragmentQuestionMain;

import org.junit.Test;

/** A9: a web page's goToHomePage(communityId) changes the user's community, and the main screen restarts. */
public class A9ChangeCommunityTest extends ATestBase {

    @Test
    public void changeCommunityRestartsMain() {
        MainActivity main = signIn("13800000901", "小九");

        // what WebActivity's JS goToHomePage(communityId, "") sends
        FragmentQuestionMain.sendBroadcastChangeCommunity(main, "m201", "");
        follow(MainActivity.class);
        synchronized (store()) {
            assertEquals("m201", store().userByPhone("13800000901").communityId);
        }
        assertEquals("锦江花园", SSApplication.getInstance().getAdminUser().userInfo.community.communityName);
    }
}
