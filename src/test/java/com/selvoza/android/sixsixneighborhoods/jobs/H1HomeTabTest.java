/*
 * Seeds two notices in the store's first community and one in "m999", then signs in. The test
 * checks that the home tab shows the later notice's title and exactly one banner page. Clicking
 * the notice, the banner and the special-topics link must each start the right screen, checked
 * through Robolectric's record of started intents.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.DetailNoticeActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.DetailSpecialActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.SpecialListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

/** H1: the home tab shows the community's latest notice and the banners, and its rows and tiles open their screens. */
public class H1HomeTabTest extends AppTestBase {

    @Test
    public void homeTabShowsLatestNoticeAndBannerAndOpensThem() {
        String notice;
        synchronized (store()) {
            // The first key of the store's communities map stands in for the user's community.
            String community = store().communities.keySet().iterator().next();
            store().addNotice(community, "停水通知", "<p>周六停水</p>");
            // The second notice added is expected to be the latest, so its id is kept to compare
            // with the intent extra.
            notice = store().addNotice(community, "电梯检修", "<p>周日检修</p>").objId;
            store().addNotice("m999", "别的小区", "<p>x</p>");
        }
        MainActivity main = signIn("13810000101", "小明");
        TextView title = main.findViewById(R.id.fmh_tv_notice_title);
        until(() -> "电梯检修".equals(title.getText().toString()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fmh_rl_notice).getVisibility());

        ViewPager pager = main.findViewById(R.id.fmh_vp_pager);
        // The banner pager gets its adapter asynchronously, and exactly one page is expected.
        until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fmh_rl_banner).getVisibility());

        click(main, R.id.fmh_rl_notice);
        // getNextStartedActivity takes the oldest unread started intent, so each check reads the
        // intent from the click just before it.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailNoticeActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(notice, detail.getStringExtra(DetailNoticeActivity.EXTRA_NOTICE_ID));

        // the banner (a special topic) opens the topic's page
        tap(pager.getChildAt(0));
        Intent topic = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailSpecialActivity.class.getName(), topic.getComponent().getClassName());
        // Only the path ending is checked, so the host part of the URL can vary.
        assertTrue(topic.getStringExtra(DetailSpecialActivity.EXTRA_SPECIAL_URL).endsWith("/static/topic/welcome.html"));

        sleep(600); // taps closer than 500 ms (real time) count as one
        click(main, R.id.fmh_tv_special);
        assertEquals(SpecialListActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sleeps in real time and turns an interruption into a test failure; H2NoticesTest uses it as
     * well.
     */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
