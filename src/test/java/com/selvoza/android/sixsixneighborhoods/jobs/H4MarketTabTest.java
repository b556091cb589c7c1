/*
 * Signs in and adds a seller in the community of the store's first user, with one goods item of
 * type 1 and one of type 2. It then unzips the market package, switches to the market tab and
 * checks that the WebView loads the local index page with itemType=1. Next it fetches the goods
 * list over HTTP from the local backend, as the page's script would, expecting only the type-1
 * goods. Finally it checks that a detail link is intercepted and starts MarketWebActivity. The
 * helpers goods, get and js are static, so other tests can call them.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.MarketWebActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSMarketUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Store;

/** H4: the market tab shows the local market page (unzipped from the app's market.zip) and opens goods details. */
public class H4MarketTabTest extends AppTestBase {

    @Test
    public void marketTabLoadsLocalPageListingCommunityGoods() throws Exception {
        MainActivity main = signIn("13810000401", "小李");
        synchronized (store()) {
            Store.User seller = store().newUser("13810000402", "123456", "卖家");
            // The seller joins whichever community the store's first user has, which the test
            // assumes is the signed-in user's.
            seller.communityId = store().users.values().iterator().next().communityId;
            goods(seller, "九成新婴儿车", 1, "gc3");
            goods(seller, "自家做的月饼", 2, "gc5");
        }
        // as the start does (WelcomePageActivity: SSMarketUtil.init unzips the shipped package first)
        SSMarketUtil.getInstance().unZipFile2Path(RuntimeEnvironment.getApplication());
        main.findViewById(R.id.am_tv_tab_market).performClick();
        idle(500);
        // The market WebView is the first child of its container.
        WebView web = (WebView) ((RelativeLayout) main.findViewById(R.id.wv_market_main)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The expected prefix is the app's files directory plus market/index.html and the start of
        // a query string.
        String local = "file://" + RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/market/index.html?";
        assertTrue(url, url.startsWith(local));
        assertTrue(url.contains("itemType=1"));

        // what the page's script asks the stand-in for: the second-hand goods of the user's community
        String token = SSApplication.getInstance().getAdminUser().token;
        // The request carries the signed-in user's token and the JSONP callback "show", so the
        // body comes back wrapped as show(...).
        String list = get("/rest/v1.0/market/h5/goodsList/1/0/" + token + "/dev?callback=show&category=");
        assertTrue(list, list.startsWith("show(") && list.contains("九成新婴儿车"));
        // Goods of type 2 must not appear in the type-1 list.
        assertFalse(list.contains("自家做的月饼"));

        // a goods link opens the detail screen
        String link = local.replace("index.html?", "detail.html?goodsId=g1&createdBy=u1");
        // A true result means the client handled the URL itself instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MarketWebActivity.class.getName(), next.getComponent().getClassName());
    }

    static Store.Goods goods(Store.User by, String title, int itemType, String category) {
        Store.Goods g = new Store.Goods();
        // Ids follow the current goods count, so with no goods in the store the first call gives
        // g1 and the next g2.
        g.objId = "g" + (store().goods.size() + 1);
        g.createdBy = by.objId;
        g.communityId = by.communityId;
        g.title = title;
        g.desc = title + "，自提";
        g.itemType = itemType;
        g.categoryId = category;
        // Price, date and image are fixed, since the tests only look at title, type and community.
        g.presentPrice = 50;
        g.releaseDate = "2024-01-01T00:00:00.000Z";
        g.images.add("images/topic.png");
        store().goods.put(g.objId, g);
        return g;
    }

    static String get(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:18080" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Calls the page's bridge (webviewhandle) as the page's script would. */
    static void js(WebView web, String name, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("webviewhandle");
        // Matches on name and argument count only, so when overloads share an arity, whichever
        // declared method comes first is called.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        // Reached only when no method matches, which makes the test fail.
        throw new AssertionError("no " + name);
    }
}
