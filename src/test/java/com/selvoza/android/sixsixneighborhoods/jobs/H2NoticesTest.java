/*
 * Tests of community notices. Two notices added after sign-in must be listed newest first, and the
 * first row must open DetailNoticeActivity, whose WebView gets the HTML through
 * loadDataWithBaseURL. A notice from another community must load nothing. A notice whose content
 * is an https address must load as a URL rather than as data.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.DetailNoticeActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.NoticeListActivity;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** H2: a notice posted to the community is listed (newest first) and opens as its page. */
public class H2NoticesTest extends AppTestBase {

    @Test
    public void noticeIsListedAndOpens() {
        MainActivity main = signIn("13810000201", "小红");
        synchronized (store()) {
            String community = store().communities.keySet().iterator().next();
            store().addNotice(community, "停水通知", "<p>周六上午停水</p>");
            store().addNotice(community, "电梯检修", "<p>周日电梯检修</p>");
        }
        NoticeListActivity list = start(NoticeListActivity.class, new Intent());
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.pub_lv_content)).getRefreshableView();
        // Waits until at least two items exist and the first data item after the headers is a real
        // NetHomeNotice.
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= 2
                && lv.getAdapter().getItem(lv.getHeaderViewsCount()) instanceof com.selvoza.android.sixsixneighborhoods.net.entry.NetHomeNotice);
        // Builds the row from the adapter directly instead of from the ListView's laid-out
        // children.
        android.view.View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        // 电梯检修 was added second, so being first proves newest-first order.
        assertEquals("电梯检修", ((TextView) row.findViewById(R.id.ianl_tv_title)).getText().toString());

        row.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailNoticeActivity.class.getName(), next.getComponent().getClassName());
        // Starts the detail with the exact intent the click produced, extras included.
        DetailNoticeActivity detail = start(DetailNoticeActivity.class, next);
        WebView web = detail.findViewById(R.id.ahdn_wv_content);
        until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("周日电梯检修"));
    }

    @Test
    public void noticeOfAnotherCommunityIsRefused() {
        signIn("13810000202", "小刚");
        String other;
        synchronized (store()) {
            // m303 is not the signed-in user's community.
            other = store().addNotice("m303", "别的小区", "<p>x</p>").objId;
        }
        Intent i = new Intent();
        i.putExtra(DetailNoticeActivity.EXTRA_NOTICE_ID, other);
        DetailNoticeActivity detail = start(DetailNoticeActivity.class, i);
        // Refusal can only be seen as the absence of a load, so the test waits through an idle, a
        // real 1.5 s sleep and another idle before asserting that nothing was loaded.
        idle(3000);
        H1HomeTabTest.sleep(1500);
        idle(1000);
        assertEquals(null, shadowOf((WebView) detail.findViewById(R.id.ahdn_wv_content)).getLastLoadDataWithBaseURL());
    }

    @Test
    public void noticeAtSecureAddressOpensAsPage() {
        signIn("13810000203", "小兰");
        String id;
        synchronized (store()) {
            String community = store().communities.keySet().iterator().next();
            id = store().addNotice(community, "停电通知", "https://example.com/notice.html").objId;
        }
        Intent i = new Intent();
        i.putExtra(DetailNoticeActivity.EXTRA_NOTICE_ID, id);
        DetailNoticeActivity detail = start(DetailNoticeActivity.class, i);
        WebView web = detail.findViewById(R.id.ahdn_wv_content);
        // Waits for either kind of load, then requires that it was a URL load and not a data load.
        until(() -> shadowOf(web).getLastLoadedUrl() != null || shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals(null, shadowOf(web).getLastLoadDataWithBaseURL());
        // startsWith still passes if the screen appends anything to the address.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://example.com/notice.html"));
    }
}
