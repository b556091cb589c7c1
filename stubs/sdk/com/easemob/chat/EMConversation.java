// Stand-in for com.easemob.chat.EMConversation (Easemob chat SDK 2.x, not served by any registry):
// the messages the logged-in user exchanged with one user (or in one group). The newest ones are
// loaded in memory, older ones come from the local store with loadMoreMsgFromDB.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private final String mOwner;
    private final String mUserName;
    private final List<EMMessage> mMessages;

    EMConversation(String owner, String userName, List<EMMessage> loaded) {
        mOwner = owner;
        mUserName = userName;
        mMessages = new ArrayList<EMMessage>(loaded);
    }

    public String getUserName() {
        return mUserName;
    }

    /**
     * The messages loaded in memory, oldest first.
     */
    public synchronized List<EMMessage> getAllMessages() {
        return mMessages;
    }

    /**
     * Number of messages loaded in memory.
     */
    public synchronized int getMsgCount() {
        return mMessages.size();
    }

    /**
     * Number of messages of this conversation kept on this machine.
     */
    public int getAllMsgCount() {
        return EMChatStore.get().count(mOwner, mUserName, false);
    }

    /**
     * Loads up to pageSize messages older than startMsgId in front of the loaded ones and returns
     * them.
     */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        List<EMMessage> older = EMChatStore.get().load(mOwner, mUserName, startMsgId, pageSize);
        mMessages.addAll(0, older);
        return older;
    }

    public synchronized EMMessage getMessage(int position) {
        EMMessage msg = mMessages.get(position);
        if (msg.unread) {
            msg.unread = false;
            EMChatStore.get().markMessageRead(mOwner, msg.msgId);
        }
        return msg;
    }

    public synchronized EMMessage getLastMessage() {
        return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
    }

    public int getUnreadMsgCount() {
        return EMChatStore.get().count(mOwner, mUserName, true);
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage msg : mMessages) {
            msg.unread = false;
        }
        EMChatStore.get().markRead(mOwner, mUserName);
    }

    public void resetUnreadMsgCount() {
        markAllMessagesAsRead();
    }

    public synchronized void addMessage(EMMessage msg) {
        EMChatStore.get().insert(mOwner, mUserName, msg);
        for (int i = 0; i < mMessages.size(); i++) {
            if (mMessages.get(i).msgId.equals(msg.msgId)) {
                mMessages.set(i, msg);
                return;
            }
        }
        mMessages.add(msg);
    }

    public boolean isGroup() {
        EMMessage last = getLastMessage();
        return last != null && last.chatType != EMMessage.ChatType.Chat;
    }
}
