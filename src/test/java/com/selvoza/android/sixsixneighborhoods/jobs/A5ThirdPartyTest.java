/*
 * Exercises the bind-phone flow that follows a third-party sign-in whose id is not yet bound.
 * bindScreen opens login, calls BindPhoneActivity.start from it and follows the started screen.
 * enterPhoneAndCode requests an SMS code, waits until the backend holds it, then types and submits
 * it. A new phone goes through the set-password screen to city choice, while a registered phone
 * with a community goes straight to main. Both tests check that the backend stored the id under
 * its platform key.
 */
package com.selvoza.android.sixsixneighborhoods.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.login.BindPhoneActivity;
import com.selvoza.android.sixsixneighborhoods.ui.login.BindSetPwdAndNameActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.CitySelectActivity;
import com.selvoza.android.sixsixneighborhoods.wxapi.WXLoginActivity;

import org.junit.Test;

import backend.Backend;
import backend.Store;

/**
 * A5: after a QQ / WeChat sign-in whose id is bound to no account, the login screen opens the bind screen
 * (BindPhoneActivity.start as WXLoginActivity calls it): a registered phone is bound, a new one gets an account.
 */
public class A5ThirdPartyTest extends ATestBase {

    /**
     * The empty first argument and the nickname QQ昵称 are passed straight to start. The nickname
     * comes back prefilled on the set-password screen.
     */
    private BindPhoneActivity bindScreen(String id, String authType) {
        WXLoginActivity login = start(WXLoginActivity.class, new Intent());
        BindPhoneActivity.start(login, "", "QQ昵称", id, authType);
        return follow(BindPhoneActivity.class);
    }

    private static void enterPhoneAndCode(BindPhoneActivity bind, String phone) {
        type(bind, R.id.abp_et_phone, phone);
        press(bind, R.id.abp_tv_get_code);
        // The wait is on the backend, not the screen, because the code exists only once the
        // request has been served.
        until(() -> Backend.lastCode(phone) != null);
        type(bind, R.id.abp_et_code, Backend.lastCode(phone));
        press(bind, R.id.abp_tv_ok);
    }

    @Test
    public void newPhoneCreatesAccountWithTheThirdPartyId() {
        BindPhoneActivity bind = bindScreen("qq-open-501", "qq");
        enterPhoneAndCode(bind, "13800000501");
        BindSetPwdAndNameActivity set = follow(BindSetPwdAndNameActivity.class);
        // The nickname passed to start arrives prefilled, so only a password is typed.
        assertEquals("QQ昵称", ((android.widget.EditText) set.findViewById(R.id.span_et_nickname)).getText().toString());
        type(set, R.id.span_et_pwd, "abc123");
        press(set, R.id.span_tv_next);
        follow(CitySelectActivity.class);
        synchronized (store()) {
            // The authType string given to bindScreen, qq here, is the key under which the id is
            // stored.
            assertEquals("qq-open-501", store().userByPhone("13800000501").thirdParty.get("qq"));
        }
    }

    @Test
    public void registeredPhoneIsBoundAndSignedIn() {
        synchronized (store()) {
            Store.User u = store().newUser("13800000502", "123456", "老邻居");
            // m301 gives this user a community, which is why binding ends at main and not at city
            // choice.
            u.communityId = "m301";
        }
        BindPhoneActivity bind = bindScreen("wx-union-502", "wechat");
        enterPhoneAndCode(bind, "13800000502");
        follow(MainActivity.class);
        synchronized (store()) {
            assertEquals("wx-union-502", store().userByPhone("13800000502").thirdParty.get("wechat"));
        }
    }
}
