/*
 * Drives cold starts of the app against the backend's Store and checks which first screen the
 * routing picks. A fresh install or a cleared token lands on the landing screen. A stored login
 * goes to main, to city choice or to the applying screen, depending on the user's community
 * fields. Store is read and changed only inside synchronized blocks on it, because the backend
 * serves the app from other threads.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selvoza.android.sixsixneighborhoods.entry.TBMainData;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainDataOfRegion;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainDataOfStyle;
import com.selvoza.android.sixsixneighborhoods.ui.loading.LoginSelectActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.CitySelectActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.CommApplyingActivity;

import org.junit.Test;

import backend.Store;

/** A1: start-up from the launcher, config, master data, and the routing to the first screen. */
public class A1StartUpTest extends ATestBase {

    @Test
    public void firstStartGoesToLandingAndSeedsMasterData() {
        Activity screen = launch();
        assertEquals(LoginSelectActivity.class, screen.getClass());
        synchronized (store()) {
            // The exact count of 1 catches a device report that is sent twice during one start-up.
            assertEquals(1, store().devices.size()); // postDeviceInfo, once
        }
        // the server's master data is as new as the bundled assets, so the tables are seeded from them
        until(() -> TBMainData.count(TBMainData.class) == 6 && TBMainDataOfRegion.count(TBMainDataOfRegion.class) == 9
                && TBMainDataOfStyle.count(TBMainDataOfStyle.class) == 4);
    }

    @Test
    public void storedLoginRoutesByCommunityState() {
        // Signing in stores the login that each later launch in this test routes with.
        signIn("13800000101", "阿一");
        Store.User u;
        synchronized (store()) {
            u = store().userByPhone("13800000101");
        }
        assertEquals(MainActivity.class, launch().getClass());

        synchronized (store()) {
            // An empty communityId, not null, is what routes the stored login to city choice.
            u.communityId = "";
        }
        assertEquals(CitySelectActivity.class, launch().getClass());

        synchronized (store()) {
            // With communityId still empty, a pending application name routes to the applying
            // screen, and that screen shows the name.
            u.communityApply = "新建小区";
        }
        Activity applying = launch();
        assertEquals(CommApplyingActivity.class, applying.getClass());
        assertTrue(shows(applying, "新建小区"));
    }

    @Test
    public void expiredTokenGoesToLanding() {
        signIn("13800000102", "阿二");
        synchronized (store()) {
            // Clearing every server token makes the stored login invalid without touching the
            // app's own stored data.
            store().tokens.clear();
        }
        Activity screen = launch();
        assertEquals(LoginSelectActivity.class, screen.getClass());
        // Landing must remain open and not be finished after the routing.
        assertFalse(screen.isFinishing());
    }
}
