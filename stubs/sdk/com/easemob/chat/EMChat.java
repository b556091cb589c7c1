// Stand-in for com.easemob.chat.EMChat (Easemob chat SDK 2.x, not served by any registry): SDK
// entry. init gives the Context the local message store (SQLite) is kept with; without it the
// messages live in an in-memory database.
package com.easemob.chat;

import android.content.Context;
import android.util.Log;

public class EMChat {

    private static final EMChat INSTANCE = new EMChat();

    private Context mContext;
    private boolean mDebugMode;

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    synchronized Context getContext() {
        return mContext;
    }

    public void setAppInited() {
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    void log(String message) {
        if (mDebugMode) {
            Log.d("EMChat", message);
        }
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }
}
