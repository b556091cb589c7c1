package com.selvoza.android.sixsixneighborhoods.util;

import android.app.Application;

import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.entry.SSAdminUser;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserInfo;

import org.litepal.LitePalApplication;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Puts a signed-in user into SSApplication for tests that run under a plain android.app.Application:
 * SSApplication.getInstance()/getContext()/getAdminUser() then answer as after a login, and LitePal
 * works on the test application's database.
 */
final class TestAdmin {

    private static SSApplication sApp;

    private TestAdmin() {
    }

    static void signIn(String uid, String communityId) throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        if (sApp == null) {
            sApp = new SSApplication();
        }
        // the LitePalApplication constructor took the (unattached) SSApplication as its Context
        LitePalApplication.initialize(context);
        setField(null, "INSTANCE", sApp);
        setField(null, "mContext", context);

        SSAdminUser admin = new SSAdminUser();
        admin.uid = uid;
        admin.token = "token-" + uid;
        admin.userName = "nick-" + uid;
        admin.userInfo = new NetUserInfo();
        admin.userInfo.objId = uid;
        admin.userInfo.community.objId = communityId;
        setField(sApp, "mAdmin", admin);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field f = SSApplication.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
