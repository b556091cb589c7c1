/*
 * Walks registration screen by screen against the backend: the agreement link, then the SMS code
 * typed one digit per box, then nickname and password. A user created this way has no community,
 * so the flow ends at city choice. The second test checks that get-code is enabled only for a
 * full-length phone. It also checks that a phone that already has an account gets a dialog, which
 * leads to login with the phone filled in.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.ui.login.RegisterActivity;
import com.selvoza.android.sixsixneighborhoods.ui.login.RegisterCheckCodeActivity;
import com.selvoza.android.sixsixneighborhoods.ui.login.RegisterSetPwdAndNameActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.CitySelectActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.wxapi.WXLoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import backend.Store;

/** A4: register with phone, SMS code, password and nickname; then the city choice of a user without community. */
public class A4RegisterTest extends ATestBase {

    @Test
    public void registerThroughThreeScreens() {
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        // The agreement opens in the web screen, and the register activity stays in use for the
        // steps below.
        press(register, R.id.ar_tv_agreement);
        follow(WebActivity.class);

        type(register, R.id.ar_et_phone, "13800000401");
        press(register, R.id.ar_tv_get_code);
        RegisterCheckCodeActivity check = follow(RegisterCheckCodeActivity.class);
        // Backend.lastCode returns the code the backend issued for this phone. The four substrings
        // assume the code has exactly four digits.
        String code = Backend.lastCode("13800000401");
        type(check, R.id.arcc_et_01, code.substring(0, 1));
        type(check, R.id.arcc_et_02, code.substring(1, 2));
        type(check, R.id.arcc_et_03, code.substring(2, 3));
        type(check, R.id.arcc_et_04, code.substring(3, 4));

        // No button is pressed after the fourth digit, so filling the last box is what moves the
        // app on.
        RegisterSetPwdAndNameActivity set = follow(RegisterSetPwdAndNameActivity.class);
        // Null means no alert dialog was shown during this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no partner-site nickname offered, no error
        type(set, R.id.span_et_nickname, "新邻居");
        type(set, R.id.span_et_pwd, "abc123");
        press(set, R.id.span_tv_next);
        follow(CitySelectActivity.class);

        // The backend must hold exactly the nickname and password that were typed.
        synchronized (store()) {
            Store.User u = store().userByPhone("13800000401");
            assertNotNull(u);
            assertEquals("新邻居", u.nickName);
            assertEquals("abc123", u.password);
        }
        // The app is already signed in as the new user when city choice opens.
        assertEquals("13800000401", SSApplication.getInstance().getAdminUser().mobileNo);
    }

    @Test
    public void shortPhoneKeepsGetCodeOffAndKnownPhoneOffersLogin() {
        synchronized (store()) {
            store().newUser("13800000402", "123456", "老住户");
        }
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        // A ten-digit phone keeps get-code disabled, and the eleven-digit phone below enables it.
        type(register, R.id.ar_et_phone, "1380000040");
        assertFalse(register.findViewById(R.id.ar_tv_get_code).isEnabled());

        type(register, R.id.ar_et_phone, "13800000402");
        assertTrue(register.findViewById(R.id.ar_tv_get_code).isEnabled());
        press(register, R.id.ar_tv_get_code);
        // A phone already in Store gets a dialog instead of a code, and confirming it leads to
        // login.
        confirmDialog();
        WXLoginActivity login = follow(WXLoginActivity.class);
        assertEquals("13800000402", ((android.widget.EditText) login.findViewById(R.id.awl_et_phone)).getText().toString());
    }
}
