/*
 * Checks phone and password login against the backend. A good login opens main with the user's
 * nickname and community taken from the server. A ten-digit phone or a wrong password leaves the
 * app signed out.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.wxapi.WXLoginActivity;

import org.junit.Test;

import backend.Store;

/** A3: phone + password login; a wrong password and a too-short phone are refused. */
public class A3LoginTest extends ATestBase {

    @Test
    public void loginOpensMainOfTheUsersCommunity() {
        MainActivity main = signIn("13800000301", "小王");
        assertEquals("小王", SSApplication.getInstance().getAdminUser().userInfo.nickName);
        // signIn puts the user in the first community of Store, whose name must be 望京花园.
        assertEquals("望京花园", SSApplication.getInstance().getAdminUser().userInfo.community.communityName);
        assertTrue(!main.isFinishing());
    }

    @Test
    public void wrongPasswordAndShortPhoneAreRefused() {
        synchronized (store()) {
            Store.User u = store().newUser("13800000302", "123456", "小李");
            u.communityId = "m101";
        }
        WXLoginActivity login = start(WXLoginActivity.class, new Intent());
        // Ten digits, one short of a full phone number, must bring up the phone tip.
        type(login, R.id.awl_et_phone, "1380000030");
        type(login, R.id.awl_et_pwd, "123456");
        press(login, R.id.awl_tv_login);
        until(() -> shows(login, R.string.tip_phone_is_not));
        type(login, R.id.awl_et_phone, "13800000302");
        // Now the phone is correct and only the password differs from the stored 123456, so the
        // server's error text is expected.
        type(login, R.id.awl_et_pwd, "654321");
        press(login, R.id.awl_tv_login);
        until(() -> shows(login, "密码错误"));
        assertTrue(!SSApplication.getInstance().isLogin());
    }
}
