// Stand-in for com.easemob.chat.EMChatOptions (Easemob chat SDK 2.x): notification settings kept
// for the app's own notifier; the stand-in SDK posts no notification itself.
package com.easemob.chat;

public class EMChatOptions {

    private OnMessageNotifyListener mNotifyListener;
    private OnNotificationClickListener mClickListener;
    private boolean mNotifyBySoundAndVibrate = true;
    private boolean mUseRoster = true;

    /**
     * Whether the contacts come from the chat server's roster; this machine keeps none.
     */
    public void setUseRoster(boolean useRoster) {
        mUseRoster = useRoster;
    }

    public boolean getUseRoster() {
        return mUseRoster;
    }

    public void setNotifyText(OnMessageNotifyListener listener) {
        mNotifyListener = listener;
    }

    public OnMessageNotifyListener getNotifyText() {
        return mNotifyListener;
    }

    public void setOnNotificationClickListener(OnNotificationClickListener listener) {
        mClickListener = listener;
    }

    public OnNotificationClickListener getOnNotificationClickListener() {
        return mClickListener;
    }

    public void setNotifyBySoundAndVibrate(boolean notify) {
        mNotifyBySoundAndVibrate = notify;
    }

    public boolean getNotifyBySoundAndVibrate() {
        return mNotifyBySoundAndVibrate;
    }
}
