/*
 * Starts the mall's launching screen, which must hand over to the mall screen with a url extra
 * that carries the signed-in user's id, and then finish itself. The mall screen must show the
 * score_cost text and load exactly that url in its web view.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.ScoreMarketActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.ScoreMarketInitActivity;

import org.junit.Test;

/** U22: the mall link fetched for the user opens the mall page with the app's title bar. */
public class U22PointsMallTest extends AppTestBase {

    @Test
    public void mallOpensWithTheUsersBalance() {
        signIn("13860000221", "小褚");
        String uid;
        synchronized (store()) {
            // The id is read under the store lock so the url can be checked against it after the
            // screens have run.
            uid = store().userByPhone("13860000221").objId;
        }
        ScoreMarketInitActivity init = start(ScoreMarketInitActivity.class, new Intent());
        ScoreMarketActivity mall = follow(ScoreMarketActivity.class);
        String url = mall.getIntent().getStringExtra("url");
        // The url is passed as the assertion message, so a failure prints the address that was
        // actually received.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/") && url.contains("uid=" + uid));
        assertTrue(init.isFinishing());
        assertTrue(CommunityScreens.shows(mall, mall.getString(R.string.score_cost)));
        WebView web = mall.findViewById(R.id.ac_wv_content);
        // Robolectric's WebView shadow records the last url handed to the view for loading.
        assertTrue(url.equals(shadowOf(web).getLastLoadedUrl()));
    }
}
