/*
 * Tests WebActivity and AdminWebActivity against the app's local server. The first test loads the
 * points mall, passes share data through the page bridge, and finishes the screen through the
 * bridge's finish call. The second shows that the "webviewhandle" bridge is attached only to the
 * app server's own pages and is removed once a link leads elsewhere. The third gives a user role
 * 1, opens the moderator entry from the user tab, and checks that the admin page url carries the
 * user's id and token.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.AdminWebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;

import org.junit.Test;

/** H7 and H8: the general web page (here the points mall through its Duiba address) and the moderator page. */
public class H7H8WebPagesTest extends AppTestBase {

    @Test
    public void h7WebPageLoadsPointsMallAndClosesFromItsScript() throws Exception {
        MainActivity main = signIn("13810000701", "小周");
        // The key "integralMall" opens the points mall, whose url must point to the duiba index
        // with a uid parameter.
        WebActivity.start(main, "integralMall");
        WebActivity web = follow(WebActivity.class);
        WebView wv = web.findViewById(R.id.aw_wv_content);
        // Loading is waited for because the url may not be loaded yet when follow returns.
        until(() -> shadowOf(wv).getLastLoadedUrl() != null);
        assertTrue(shadowOf(wv).getLastLoadedUrl(), shadowOf(wv).getLastLoadedUrl().contains("/static/duiba/index.html?uid="));
        // the page hands its share data; the user, not V-authenticated, taps share and is led to V-authentication
        H4MarketTabTest.js(wv, "setShareContent", "积分商城", "好礼", "", "http%3A%2F%2F127.0.0.1%3A18080%2Fstatic%2Fduiba%2Findex.html");
        // With share data set, pub_tv_ext acts as the share button.
        click(web, R.id.pub_tv_ext);
        follow(com.selvoza.android.sixsixneighborhoods.ui.main.user.VCommitSelectActivity.class);
        // finish is called with no arguments, and the bridge must close the screen.
        H4MarketTabTest.js(wv, "finish");
        assertTrue(web.isFinishing());
    }

    @Test
    public void h7WebPageBridgeOnlyForTheAppsOwnPages() throws Exception {
        MainActivity main = signIn("13810000702", "小吴");
        // an outside page opened by the app gets no bridge
        WebActivity.start(main, "https://example.org/page.html", WebActivity.TYPE_URL, "");
        WebView outside = follow(WebActivity.class).findViewById(R.id.aw_wv_content);
        assertTrue(shadowOf(outside).getLastLoadedUrl().startsWith("https://example.org/page.html"));
        // A page outside the app's server must have no "webviewhandle" interface.
        assertNull(shadowOf(outside).getJavascriptInterface("webviewhandle"));
        // a page of the app's server keeps it, until a link leads to an outside page
        WebActivity.start(main, "http://127.0.0.1:18080/static/topic/welcome.html", WebActivity.TYPE_URL, "");
        WebView own = follow(WebActivity.class).findViewById(R.id.aw_wv_content);
        assertNotNull(shadowOf(own).getJavascriptInterface("webviewhandle"));
        // The client returns true, so it takes the navigation itself: it loads the outside url and
        // then removes the bridge.
        assertTrue(shadowOf(own).getWebViewClient().shouldOverrideUrlLoading(own, "https://example.org/page.html"));
        assertEquals("https://example.org/page.html", shadowOf(own).getLastLoadedUrl());
        assertNull(shadowOf(own).getJavascriptInterface("webviewhandle"));
    }

    @Test
    public void h8ModeratorPageLoadsWithTheUsersParameters() throws Exception {
        MainActivity main = signIn("13810000801", "版主");
        String uid;
        synchronized (store()) {
            uid = store().userByPhone("13810000801").objId;
            // Adding role 1 to the profile is what makes the moderator entry appear on the user
            // tab.
            store().profile(store().userByPhone("13810000801")).roles.add(1); // 站长 (role 1)
        }
        click(main, R.id.am_tv_tab_user);
        // The entry is hidden until the user tab has loaded the profile, so the test waits for it
        // before clicking.
        until(() -> main.findViewById(R.id.fmu_rl_my_moderator).getVisibility() == android.view.View.VISIBLE);
        click(main, R.id.fmu_rl_my_moderator);
        AdminWebActivity admin = follow(AdminWebActivity.class);
        WebView wv = admin.findViewById(R.id.aw_wv_content);
        String url = shadowOf(wv).getLastLoadedUrl();
        // The url must start with userId set to the user's objId followed by "&", and must also
        // carry a token parameter.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/static/opm/index.html?userId=" + uid + "&") && url.contains("token="));
        H4MarketTabTest.js(wv, "finish");
        assertTrue(admin.isFinishing());
    }
}
