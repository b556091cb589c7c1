package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;

import org.junit.Test;

/** A8: the main screen after login: five tabs, the select-tab broadcast, and a start type sent with it. */
public class A8MainTabsTest extends ATestBase {

    private static boolean selected(MainActivity main, int id) {
        return main.findViewById(id).isSelected();
    }

    @Test
    public void tabsFollowTapsBroadcastsAndStartType() {
        MainActivity main = signIn("13800000801", "小八");
        assertTrue(shows(main, main.getString(R.string.layout_tab_home)));
        assertTrue(selected(main, R.id.am_tv_tab_home));

        press(main, R.id.am_tv_tab_user);
        assertTrue(selected(main, R.id.am_tv_tab_user));

        // as a pushed notice of type 9 asks for the third tab
        MainActivity.sendBroadcastOfSelectTabByType(main, 3, "");
        until(() -> selected(main, R.id.am_tv_tab_market));
        assertFalse(selected(main, R.id.am_tv_tab_user));

        // as a message row asks for the system notices of the message tab
        MainActivity.sendBroadcastOfSelectTabByType(main, MainActivity.TAB_MESSAGE, 2);
        until(() -> selected(main, R.id.am_tv_tab_message) && selected(main, R.id.am_tv_msg_notice));

        // as CommunitySelectActivity starts it after a parent community is added
        Bundle bundle = new Bundle();
        bundle.putString(MainActivity.EXTRA_BUNDLE_START_TYPE, "createGrouptypeLoading");
        MainActivity.start(main, bundle);
        MainActivity again = follow(MainActivity.class);
        until(() -> selected(again, R.id.am_tv_tab_question));
    }
}
