/*
 * Runs the forgot-password flow from login: get a code for the phone typed on login, submit the
 * code, and set a new password twice. A mismatch between the two passwords is refused with a tip.
 * A matching pair returns to login with the phone filled in, where the new password signs in. A
 * phone with no account in Store is refused at the code step.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.login.ForgotPwdPhoneActivity;
import com.selvoza.android.sixsixneighborhoods.ui.login.ForgotPwdRestActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.wxapi.WXLoginActivity;

import org.junit.Test;

import backend.Backend;
import backend.Store;

/** A6: forgot password from the login screen: phone, SMS code, two matching passwords, back to login. */
public class A6ForgotPwdTest extends ATestBase {

    @Test
    public void resetPasswordThenLoginWithIt() {
        synchronized (store()) {
            Store.User u = store().newUser("13800000601", "123456", "忘性大");
            u.communityId = "m101";
        }
        WXLoginActivity login = start(WXLoginActivity.class, new Intent());
        // No phone is typed on the forgot screen before get-code, so the phone typed here is
        // expected to carry over.
        type(login, R.id.awl_et_phone, "13800000601");
        press(login, R.id.awl_tv_forgot_pwd);
        ForgotPwdPhoneActivity phone = follow(ForgotPwdPhoneActivity.class);
        press(phone, R.id.abp_tv_get_code);
        until(() -> Backend.lastCode("13800000601") != null);
        type(phone, R.id.abp_et_code, Backend.lastCode("13800000601"));
        press(phone, R.id.abp_tv_ok);

        ForgotPwdRestActivity reset = follow(ForgotPwdRestActivity.class);
        type(reset, R.id.afpr_et_pwd, "newpass1");
        // Two different passwords must bring up the mismatch tip and keep the screen open for the
        // retry below.
        type(reset, R.id.afpr_et_pwd_new, "newpass2");
        press(reset, R.id.afpr_tv_ok);
        until(() -> shows(reset, R.string.tip_pwd_not_equal_pwd_ok));

        // Only the second box is retyped, because the first still holds newpass1.
        type(reset, R.id.afpr_et_pwd_new, "newpass1");
        press(reset, R.id.afpr_tv_ok);
        WXLoginActivity back = follow(WXLoginActivity.class);
        // Login comes back with the phone filled in, so only the new password is typed.
        assertEquals("13800000601", ((EditText) back.findViewById(R.id.awl_et_phone)).getText().toString());
        type(back, R.id.awl_et_pwd, "newpass1");
        press(back, R.id.awl_tv_login);
        follow(MainActivity.class);
    }

    @Test
    public void unknownPhoneIsTold() {
        ForgotPwdPhoneActivity phone = start(ForgotPwdPhoneActivity.class, new Intent());
        // No user is created for this phone, so the backend has no account for it.
        type(phone, R.id.abp_et_phone, "13800000602");
        press(phone, R.id.abp_tv_get_code);
        until(() -> shows(phone, R.string.tip_phone_not_exist));
    }
}
