/*
 * Signs a user in and keeps his session token, then taps logout in settings and confirms with the
 * dialog's right button. The checks are that the login screen opens, the store no longer finds a
 * user for the token, the application reports no login, and the settings screen finishes.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selvoza.android.sixsixneighborhoods.AppTestBase;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.MySettingActivity;
import com.selvoza.android.sixsixneighborhoods.wxapi.WXLoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** U7: after confirming, the user is logged out: the server refuses the old token, the login screen opens. */
public class U7LogoutTest extends AppTestBase {

    @Test
    public void logoutEndsSessionAndOpensLogin() {
        signIn("13850000701", "老张");
        // Read before logging out, so the store lookup at the end checks the token of the session
        // that was ended.
        String token = SSApplication.getInstance().getAdminUser().token;
        MySettingActivity setting = start(MySettingActivity.class, new Intent());
        click(setting, R.id.fmu_tv_setting_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.wod_tv_right).performClick();

        assertTrue(follow(WXLoginActivity.class) != null);
        assertNull(store().userByToken(token));
        assertFalse(SSApplication.getInstance().isLogin());
        assertTrue(setting.isFinishing());
    }
}
