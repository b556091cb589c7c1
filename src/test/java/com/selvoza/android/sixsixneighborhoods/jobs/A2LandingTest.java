/*
 * Starts the landing screen directly and checks its three-page carousel with dots, its timed
 * auto-scroll, and that its Register and Login buttons each start their screen.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.loading.LoginSelectActivity;
import com.selvoza.android.sixsixneighborhoods.ui.login.RegisterActivity;
import com.selvoza.android.sixsixneighborhoods.wxapi.WXLoginActivity;

import org.junit.Test;

/** A2: the landing carousel (three pages, dots, 5 s auto-scroll) and its Register / Login buttons. */
public class A2LandingTest extends ATestBase {

    @Test
    public void carouselScrollsAndButtonsOpenRegisterAndLogin() {
        LoginSelectActivity landing = start(LoginSelectActivity.class, new Intent());
        // There is one indicator dot per carousel page.
        assertEquals(3, ((LinearLayout) landing.findViewById(R.id.als_ll_indicator)).getChildCount());
        ViewPager pager = landing.findViewById(R.id.als_vp_content);
        int page = pager.getCurrentItem();
        // 5500 ms of looper clock passes the 5 s timer once with margin. The test asserts only
        // that the page changed, not which page it moved to.
        idle(5500);
        assertNotEquals(page, pager.getCurrentItem());

        // Both presses go to the landing activity itself. Following the first started screen does
        // not replace landing as the screen that gets the second press.
        press(landing, R.id.als_tv_register);
        follow(RegisterActivity.class);
        press(landing, R.id.als_tv_login);
        follow(WXLoginActivity.class);
    }
}
