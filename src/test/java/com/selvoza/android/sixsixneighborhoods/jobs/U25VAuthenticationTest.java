/*
 * Drives the residence check three ways. The code test fills in the room and the user type, picks
 * the special-code way and submits the community's promotion code taken from the store, then waits
 * until the store marks the user verified. The position test feeds the location manager a distant
 * fix and then a near one on the same screen, expecting a refusal and then success. The wrong-code
 * test opens the code screen directly and checks that the refusal leaves the stored status at 0.
 * Each code submit is preceded by pause.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static com.selvoza.android.sixsixneighborhoods.jobs.CommunityScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.lib.BaiDuLocation;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PositionAuthAcitvity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.SpecialVAuthActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.VCommitRoomActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.VCommitSelectActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.VCommitWaySelectActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** U25: "now" → home and identity → way → the community's code proves residence; a wrong code is refused;
 *  the position way follows the server's reply. */
public class U25VAuthenticationTest extends AppTestBase {

    /** A person's pause before the next tap: the app's double-tap guard runs on the real clock. */
    private static void pause() {
        try {
            // 900 ms is the gap left between the previous tap and the commit tap.
            Thread.sleep(900);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test instead of letting the next tap land too early.
            throw new AssertionError(e);
        }
    }

    @Test
    public void residenceProvedByCode() {
        signIn("13860000251", "小杨");
        VCommitSelectActivity select = start(VCommitSelectActivity.class, new Intent());
        click(select, R.id.anv_verify_now);
        VCommitRoomActivity room = follow(VCommitRoomActivity.class);
        type(room, R.id.avc_et_unit, "3号楼");
        type(room, R.id.avc_et_room, "502");
        click(room, R.id.avc_tv_user_type);
        // Waits for a showing dialog that contains the confirm button, so the check cannot pass on
        // a dialog that lacks it.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_type_sure) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        ListView types = d.findViewById(R.id.lv_type_list);
        // Rows are awaited before confirming; no row is tapped.
        until(() -> types.getChildCount() > 0); // the dialog draws its rows
        d.findViewById(R.id.tv_type_sure).performClick();
        click(room, R.id.avc_tv_commit);
        VCommitWaySelectActivity way = follow(VCommitWaySelectActivity.class);
        click(way, R.id.avws_tv_special);
        SpecialVAuthActivity special = follow(SpecialVAuthActivity.class);

        String code;
        synchronized (store()) {
            // The correct code is read from the store for community m101.
            code = store().promotionCode("m101");
        }
        type(special, R.id.asa_et_special_auth_code, code);
        pause();
        click(special, R.id.asa_tv_commit_btn);
        // Polls the stored status under the store lock; vStatus 1 is the value this test counts as
        // verified.
        until(() -> {
            synchronized (store()) {
                return store().profile(store().userByPhone("13860000251")).vStatus == 1;
            }
        });
        follow(MainActivity.class);
        // After the main screen opens, the app's own copy of the user must also carry vStatus 1.
        assertEquals(1, SSApplication.getInstance().getAdminUser().userInfo.vStatus);
        synchronized (store()) {
            backend.Store.Profile p = store().profile(store().userByPhone("13860000251"));
            assertEquals(1, p.vStatus);
            // The unit and room typed on the first screen must have reached the stored profile.
            assertEquals("3号楼", p.roomUnit);
            assertEquals("502", p.roomNumber);
        }
    }

    /**
     * Builds a GPS fix at the given latitude and longitude, stamped with the current wall-clock
     * time.
     */
    private static Location at(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void positionFailsAwayAndSucceedsAtHome() {
        signIn("13860000253", "小石");
        // The Robolectric shadow of the app's location manager lets the test inject fixes.
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        BaiDuLocation.getInstance().init(); // as the launcher screen does
        gps.simulateLocation(at(39.9087, 116.4605)); // at 朝阳新城, some 10 km from home (望京花园)
        VCommitWaySelectActivity way = start(VCommitWaySelectActivity.class, new Intent());
        click(way, R.id.avws_tv_position);
        PositionAuthAcitvity position = follow(PositionAuthAcitvity.class);
        until(() -> shows(position, "验证失败，你当前不在该小区附近"));
        synchronized (store()) {
            // A refused position check leaves the stored status at 0.
            assertEquals(0, store().profile(store().userByPhone("13860000253")).vStatus);
        }

        // The second fix is taken at home, on the same screen, before retrying.
        gps.simulateLocation(at(39.9965, 116.4700)); // at home
        // The retry button makes the screen check the position again, now with the home fix.
        click(position, R.id.apa_tv_locate_retry);
        until(() -> shows(position, "认证成功"));
        follow(MainActivity.class);
        synchronized (store()) {
            assertEquals(1, store().profile(store().userByPhone("13860000253")).vStatus);
        }
    }

    @Test
    public void aWrongCodeIsRefused() {
        signIn("13860000252", "小潘");
        SpecialVAuthActivity special = start(SpecialVAuthActivity.class,
                new Intent().putExtra(SpecialVAuthActivity.EXTRA_START_TYPE, 1));
        type(special, R.id.asa_et_special_auth_code, "WRONG");
        pause();
        click(special, R.id.asa_tv_commit_btn);
        until(() -> shows(special, "认证码错误"));
        synchronized (store()) {
            // The refusal must leave the stored status at 0.
            assertEquals(0, store().profile(store().userByPhone("13860000252")).vStatus);
        }
    }
}
