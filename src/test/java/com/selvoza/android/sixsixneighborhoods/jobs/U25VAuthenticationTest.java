package com.selvoza.android.sixsixneighborhoods.jobs;

import static com.selvoza.android.sixsixneighborhoods.jobs.CommunityScreens.shows;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.SpecialVAuthActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.VCommitRoomActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.VCommitSelectActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.VCommitWaySelectActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** U25: "now" → home and identity → way → the community's code proves residence; a wrong code is refused. */
public class U25VAuthenticationTest extends AppTestBase {

    /** A person's pause before the next tap: the app's double-tap guard runs on the real clock. */
    private static void pause() {
        try {
            Thread.sleep(900);
        } catch (InterruptedException e) {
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
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_type_sure) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tv_type_sure).performClick();
        click(room, R.id.avc_tv_commit);
        VCommitWaySelectActivity way = follow(VCommitWaySelectActivity.class);
        click(way, R.id.avws_tv_special);
        SpecialVAuthActivity special = follow(SpecialVAuthActivity.class);

        String code;
        synchronized (store()) {
            code = store().promotionCode("m101");
        }
        type(special, R.id.asa_et_special_auth_code, code);
        pause();
        click(special, R.id.asa_tv_commit_btn);
        until(() -> {
            synchronized (store()) {
                return store().profile(store().userByPhone("13860000251")).vStatus == 1;
            }
        });
        follow(MainActivity.class);
        assertEquals(1, SSApplication.getInstance().getAdminUser().userInfo.vStatus);
        synchronized (store()) {
            backend.Store.Profile p = store().profile(store().userByPhone("13860000251"));
            assertEquals(1, p.vStatus);
            assertEquals("3号楼", p.roomUnit);
            assertEquals("502", p.roomNumber);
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
            assertEquals(0, store().profile(store().userByPhone("13860000252")).vStatus);
        }
    }
}
