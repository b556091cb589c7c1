/*
 * Wraps the Tencent QQ SDK for login, logout and user-info requests behind one shared instance.
 * getInstance stores the given activity in a static field that every later call uses, and init
 * builds the Tencent object from it. login keeps its listener so that onActivityResult can hand
 * the returned login data back to that listener.
 */
package com.selvoza.android.sixsixneighborhoods.lib;

import android.app.Activity;
import android.content.Intent;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class AuthTencent {

    public static final String TAG = AuthTencent.class.getSimpleName();
    private static AuthTencent INSTANCE;
    /**
     * Static and overwritten on every getInstance call, so all methods use the activity that was
     * passed in most recently.
     */
    private static Activity mActivity;
    private static String SCOPE = "all";
    private static String SCOPE_USER_INFO = "get_simple_userinfo";
    private Tencent mTencent;
    private IUiListener mListener;
    private UserInfo mUserInfo;

    public static AuthTencent getInstance(Activity activity) {
        if (INSTANCE == null) {
            INSTANCE = new AuthTencent();
        }
        mActivity = activity;
        return INSTANCE;
    }

    public void init(String appId) {
        mTencent = Tencent.createInstance(appId, mActivity);
    }

    /**
     * Does nothing until init has created mTencent; any exception the SDK throws is printed and
     * not rethrown.
     */
    public void login(IUiListener listener) {
        if (mTencent != null) {
            mListener = listener;
            try {
                mTencent.login(mActivity, SCOPE, listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void logout() {
        if (mTencent != null) {
            mTencent.logout(mActivity);
        }
    }

    public void getUserInfo(IUiListener listener) {
        mUserInfo = new UserInfo(mActivity, mTencent.getQQToken());
        mUserInfo.getUserInfo(listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards only when both codes equal these two values and login has stored a listener;
        // other results are ignored.
        if (requestCode == 10100
                && resultCode == 10101) {
            if (mTencent != null && mListener != null) {
                mTencent.handleLoginData(data, mListener);
            }
        }

    }
}
