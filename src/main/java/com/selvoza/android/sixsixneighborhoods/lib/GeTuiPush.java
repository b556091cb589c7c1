/*
 * Wraps the GeTui push SDK in a lazily created singleton that holds the application context taken
 * from SSApplication when it is constructed. Every method forwards to PushManager with that
 * context, and init starts the SDK through PushManager.initialize.
 */
package com.selvoza.android.sixsixneighborhoods.lib;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;

public class GeTuiPush {

    public static final String TAG = GeTuiPush.class.getSimpleName();
    private static GeTuiPush INSTANCE;

    private Context mContext;

    public static GeTuiPush getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GeTuiPush();
        }
        return INSTANCE;
    }

    public GeTuiPush() {
        mContext = SSApplication.getContext();
    }

    public void init() {
        PushManager.getInstance().initialize(mContext);
    }

    /**
     * Wraps each name in a Tag, then maps the SDK result code to a message: 0 gives the success
     * text, 20001 the too-many-tags text, and any other code the generic failure text. An empty
     * array is passed on as zero tags.
     */
    public String setTag(String[] tagParam) {
        String msg = "";

        Tag[] tags = new Tag[tagParam.length];
        for (int i = 0; i < tagParam.length; i++) {
            Tag t = new Tag();
            t.setName(tagParam[i]);
            tags[i] = t;
        }
        switch (PushManager.getInstance().setTag(mContext, tags)) {
            case 0:
                msg = "设置标签成功";
                break;
            case 20001:
                msg = "设置标签失败，tag数量过大";
                break;
            default:
                msg = "设置标签失败，setTag异常";
                break;
        }

        return msg;
    }


    public boolean setSilentTime(int beginHour, int durationHour) {
        boolean result = PushManager.getInstance().setSilentTime(mContext, beginHour, durationHour);
        return result;
    }


    public String getClientid() {
        return PushManager.getInstance().getClientid(mContext);
    }


    public void stop() {
        PushManager.getInstance().stopService(mContext);
    }

    public void sendMessage(String content) {
        // Uses the current time in milliseconds as the message id and encodes the content with the
        // platform default charset; content must not be null.
        PushManager.getInstance().sendMessage(mContext, String.valueOf(System.currentTimeMillis()), content.getBytes());
    }
}
