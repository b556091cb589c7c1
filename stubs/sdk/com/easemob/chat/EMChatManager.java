// Stand-in for com.easemob.chat.EMChatManager (Easemob chat SDK 2.x, not served by any registry).
// No chat server is rebuilt: login accepts any non-empty user name and password and makes that user
// the local user; conversations and messages are kept on this machine (EMChatStore). A text
// message sent to another user is kept in the sender's conversation and, unread, in the
// recipient's conversation with the sender, where the recipient finds it after logging in on this
// machine. receiveMessage is the way a message from another user reaches the logged-in user: it is
// stored and handed to the registered EMEventListeners as EventNewMessage.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMChatManager {

    /** EMError.INVALID_PASSWORD_USERNAME of the SDK */
    private static final int ERROR_INVALID_PASSWORD_USERNAME = -1005;
    /** EMError.UNKNOW_SERVER_ERROR-like code for actions that need a logged-in user */
    private static final int ERROR_NOT_LOGGED_IN = -1001;
    /** messages of each conversation loaded in memory, as EMChatOptions' default */
    private static final int MESSAGES_LOADED = 20;

    private static final EMChatManager INSTANCE = new EMChatManager();

    private final EMChatOptions mOptions = new EMChatOptions();
    private final Hashtable<String, EMConversation> mConversations = new Hashtable<String, EMConversation>();
    private final Map<EMEventListener, Set<EMNotifierEvent.Event>> mListeners =
            new LinkedHashMap<EMEventListener, Set<EMNotifierEvent.Event>>();
    private final List<EMConnectionListener> mConnectionListeners = new ArrayList<EMConnectionListener>();

    private volatile String mCurrentUser;
    private String mNick;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /**
     * Logs in on a worker thread and reports to callback from there, as the SDK does.
     */
    public void login(final String username, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (username == null || username.trim().isEmpty() || password == null || password.isEmpty()) {
                    if (callback != null) {
                        callback.onError(ERROR_INVALID_PASSWORD_USERNAME, "invalid user name or password");
                    }
                    return;
                }
                synchronized (EMChatManager.this) {
                    if (!username.equals(mCurrentUser)) {
                        mConversations.clear();
                        mNick = null;
                    }
                    mCurrentUser = username;
                }
                EMChat.getInstance().log("login " + username);
                List<EMConnectionListener> connection;
                synchronized (EMChatManager.this) {
                    connection = new ArrayList<EMConnectionListener>(mConnectionListeners);
                }
                for (EMConnectionListener listener : connection) {
                    listener.onConnected();
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }, "EMChatManager-login").start();
    }

    public void logout() {
        synchronized (this) {
            mCurrentUser = null;
            mNick = null;
            mConversations.clear();
        }
    }

    public void logout(EMCallBack callback) {
        logout();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public String getCurrentUser() {
        return mCurrentUser;
    }

    public synchronized boolean updateCurrentUserNick(String nick) {
        if (mCurrentUser == null) {
            return false;
        }
        mNick = nick;
        return true;
    }

    /**
     * Loads every conversation of the logged-in user kept on this machine.
     */
    public synchronized void loadAllConversations() {
        if (mCurrentUser == null) {
            return;
        }
        for (String name : EMChatStore.get().conversations(mCurrentUser)) {
            getConversation(name);
        }
    }

    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        return mConversations;
    }

    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = mConversations.get(username);
        if (conversation == null && mCurrentUser != null) {
            conversation = new EMConversation(mCurrentUser, username,
                    EMChatStore.get().load(mCurrentUser, username, null, MESSAGES_LOADED));
            mConversations.put(username, conversation);
        }
        return conversation;
    }

    public synchronized boolean deleteConversation(String username) {
        if (mCurrentUser == null) {
            return false;
        }
        EMChatStore.get().delete(mCurrentUser, username);
        return mConversations.remove(username) != null;
    }

    public synchronized int getUnreadMsgsCount() {
        loadAllConversations();
        int count = 0;
        for (EMConversation conversation : mConversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public EMChatOptions getChatOptions() {
        return mOptions;
    }

    /**
     * Told onConnected on each login. No connection is ever lost or taken over on this machine.
     */
    public synchronized void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !mConnectionListeners.contains(listener)) {
            mConnectionListeners.add(listener);
        }
    }

    /**
     * Registering a listener again replaces the events it gets.
     */
    public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        Set<EMNotifierEvent.Event> set = EnumSet.noneOf(EMNotifierEvent.Event.class);
        set.addAll(Arrays.asList(events));
        mListeners.put(listener, set);
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Sends a message from the logged-in user: kept in the sender's conversation with the
     * recipient, and, unread, in the recipient's conversation with the sender.
     */
    public void sendMessage(EMMessage msg, EMCallBack callback) {
        synchronized (this) {
            if (mCurrentUser == null || msg.to == null) {
                msg.status = EMMessage.Status.FAIL;
                if (callback != null) {
                    callback.onError(ERROR_NOT_LOGGED_IN, mCurrentUser == null ? "not logged in" : "no recipient");
                }
                return;
            }
            msg.from = mCurrentUser;
            msg.direct = EMMessage.Direct.SEND;
            msg.unread = false;
            if (msg.msgTime == 0) {
                msg.msgTime = System.currentTimeMillis();
            }
            msg.status = EMMessage.Status.SUCCESS;
            getConversation(msg.to).addMessage(msg);

            if (msg.chatType == EMMessage.ChatType.Chat && !msg.to.equals(mCurrentUser)) {
                EMMessage received = msg.copy();
                received.direct = EMMessage.Direct.RECEIVE;
                received.unread = true;
                EMChatStore.get().insert(msg.to, mCurrentUser, received);
            }
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * A message from another user arrives for the logged-in user: it is stored unread in its
     * conversation and handed to the listeners registered for EventNewMessage.
     */
    public void receiveMessage(EMMessage msg) {
        List<EMEventListener> targets = new ArrayList<EMEventListener>();
        synchronized (this) {
            if (mCurrentUser == null) {
                return;
            }
            msg.direct = EMMessage.Direct.RECEIVE;
            if (msg.chatType == EMMessage.ChatType.Chat || msg.to == null) {
                msg.to = mCurrentUser;
            }
            msg.unread = true;
            msg.status = EMMessage.Status.SUCCESS;
            if (msg.msgTime == 0) {
                msg.msgTime = System.currentTimeMillis();
            }
            getConversation(msg.getUserName()).addMessage(msg);
            for (Map.Entry<EMEventListener, Set<EMNotifierEvent.Event>> e : mListeners.entrySet()) {
                if (e.getValue().contains(EMNotifierEvent.Event.EventNewMessage)) {
                    targets.add(e.getKey());
                }
            }
        }
        EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, msg);
        for (EMEventListener listener : targets) {
            listener.onEvent(event);
        }
    }

    /**
     * Attachments are kept on this machine already; there is nothing to download.
     */
    public void asyncFetchMessage(EMMessage msg) {
    }

    /**
     * Marks the message read for the logged-in user and its sent copy as acknowledged.
     */
    public synchronized void ackMessageRead(String username, String msgId) {
        if (mCurrentUser == null) {
            return;
        }
        EMChatStore.get().markMessageRead(mCurrentUser, msgId);
        EMChatStore.get().setAcked(username, msgId);
    }
}
