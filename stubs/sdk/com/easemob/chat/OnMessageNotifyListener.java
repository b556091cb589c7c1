// Stand-in for com.easemob.chat.OnMessageNotifyListener (Easemob chat SDK 2.x): texts and icon of
// the new-message notification, set through EMChatOptions.setNotifyText.
package com.easemob.chat;

public interface OnMessageNotifyListener {
    String onNewMessageNotify(EMMessage message);

    String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

    String onSetNotificationTitle(EMMessage message);

    int onSetSmallIcon(EMMessage message);
}
