// Stand-in for com.tencent.tauth.Tencent (Tencent QQ open SDK, not served by any registry). No QQ
// sign-in service is rebuilt and QQ is not installed: login and the login result both answer
// "cancelled" (IUiListener.onCancel) on the main thread, so no session ever exists.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        cancel(listener);
        return 0;
    }

    public void handleLoginData(Intent data, IUiListener listener) {
        cancel(listener);
    }

    public void logout(Context context) {
    }

    public QQToken getQQToken() {
        return mToken;
    }

    /**
     * Answers "cancelled" to listener on the main thread.
     */
    private static void cancel(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }
}
