/*
 * Connects the app to Easemob chat. It logs the current user in with their chat username, keeps
 * the app's contact list in step with incoming messages and shapes the system notifications for
 * them. A successful login loads groups, conversations and contacts, then registers
 * mEMEventListener. That listener updates contacts, broadcasts refreshes to the message screen and
 * the unread badge, and queues messages allowed to notify; mHandler then flushes the queue as one
 * batch. isNotify decides whether a message may notify. The notification text, title and click
 * intent come from the same private methods whether the SDK asks through the chat options or
 * through NotificationInfoProvider.
 */
package com.selvoza.android.sixsixneighborhoods.lib;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.applib.model.HXNotifier;
import com.easemob.applib.model.HXSDKModel;
import com.easemob.applib.utils.DateUtil;
import com.easemob.applib.utils.SmileUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.chat.TextMessageBody;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.entry.TBContact;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetConversation;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserSetting;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.ChatActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.MsgPrivateFragment;
import com.selvoza.android.sixsixneighborhoods.util.SSNoticeUtil;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class EasemobHxHelper extends HXSDKHelper {

    public static final String TAG = EasemobHxHelper.class.getSimpleName();
    /**
     * Created lazily by getInstance, with no locking.
     */
    private static EasemobHxHelper INSTANCE;

    /**
     * The only message code mHandler handles; it marks a pending flush of queued notifications.
     */
    private static final int WHAT_NOTIFY_NEW_MESSAGE = 1;

    /**
     * Subscribes to new-message, offline-message and conversation-list-changed events; it is
     * called after each successful login and also when login finds the user already signed in.
     */
    public void registerEventListener() {
        EMChatManager.getInstance().registerEventListener(mEMEventListener,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage,
                        EMNotifierEvent.Event.EventOfflineMessage,
                        EMNotifierEvent.Event.EventConversationListChanged});
    }

    /**
     * 未通知的消息
     */
    private ArrayList<EMMessage> unNoticeMessages;
    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the helper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_NOTIFY_NEW_MESSAGE:
                    if (!ExIs.getInstance().isEmpty(unNoticeMessages)) {
                        // Takes the pending list and clears the field before notifying, so
                        // messages that arrive during this step start a new batch instead of being
                        // notified twice.
                        final ArrayList<EMMessage> messages = unNoticeMessages;
                        unNoticeMessages = null;

                        // A batch of one is reported as a single message and a larger batch as a
                        // list, so the notifier can choose the matching text.
                        if (messages.size() == 1) {
                            EasemobHxHelper.getInstance().getNotifier().onNewMsg(messages.get(0));
                        } else {
                            EasemobHxHelper.getInstance().getNotifier().onNewMsg(messages);
                        }

                        // Vibration and tone run on a new thread, so this handler returns at once.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                EasemobHxHelper.getInstance().getNotifier().viberateAndPlayTone();
                            }
                        }).start();
                    }
                    break;
            }
        }
    };

    /**
     * 环信是否正在登陆
     */
    private boolean isLoginIn = false;
    /**
     * Counts the attempts in the current retry run; it returns to 0 on success or after the fifth
     * failure.
     */
    private int mLoginCount = 0;
    /**
     * The one callback shared by every login attempt that login() starts.
     */
    private EMCallBack mEMCallBack = new EMCallBack() {
        @Override
        public void onSuccess() {
            isLoginIn = false;
            mLoginCount = 0;

            ExLog.getInstance().e(TAG, "HuanXin login success!");
            // Without user info nothing is loaded, but registerEventListener below still runs.
            if (SSApplication.getInstance().getAdminUser().userInfo != null) {

                String username = SSApplication.getInstance().getAdminUser().userInfo.huanxinUserName;

                EMGroupManager.getInstance().loadAllGroups();
                EMChatManager.getInstance().loadAllConversations();
                SSNoticeUtil.getInstance().loadAllContacts(username);

                // The stored id and the password are both set to the username, matching login(),
                // which also sends the username as the password.
                setHXId(username);
                setPassword(username);
                if (!EMChatManager.getInstance().updateCurrentUserNick(SSApplication.getInstance().getAdminUser().userInfo.nickName)) {
                    ExLog.getInstance().e(TAG, "update current user nick fail");
                }

            }
            registerEventListener();
        }

        @Override
        public void onProgress(int i, String s) {
        }

        @Override
        public void onError(int code, String message) {
            ExLog.getInstance().e(TAG, "HuanXin login fail! code:" + code + ";message:" + message);

            isLoginIn = false;
            // Retry trace: the first login() sets mLoginCount to 1. Each failure while the count
            // is below 5 waits 200 ms on the callback's thread and calls login() again, so
            // attempts 1 to 5 run, and the failure of attempt 5 resets the count to 0 and stops.
            // isLoginIn is cleared above so the retried login() is not skipped.
            if (mLoginCount < 5) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                login();
            } else {
                mLoginCount = 0;
            }
        }
    };

    /**
     * Handles the three event types subscribed in registerEventListener.
     */
    private EMEventListener mEMEventListener = new EMEventListener() {
        @Override
        public void onEvent(EMNotifierEvent event) {
            ExLog.getInstance().d(TAG, "EMEventListener event:" + event.getEvent());

            // 检测聊天界面是否显示
            if (SSNoticeUtil.getInstance().isChatResumed()) {
                // While the chat screen is showing, every event is dropped here, including the
                // contact updates and unread-count broadcasts below.
                return;
            }

            switch (event.getEvent()) {
                case EventNewMessage:
                    // Contacts are keyed by sender: an unknown sender gets a new contact built
                    // from this message, and a known one is updated with it.
                    EMMessage message = (EMMessage) event.getData();
                    // 更新相应的Conversation
                    if (!SSNoticeUtil.getInstance().contactContains(message.getFrom())) {
                        SSNoticeUtil.getInstance().addContactByMessage(message.getFrom(), message);
                    } else {
                        SSNoticeUtil.getInstance().updateContactByMessage(message);
                    }

                    // 刷新消息界面
                    MsgPrivateFragment.sendBroadcastRefreshUI(appContext);

                    // 刷新消息未读数
                    MainActivity.sendBroadcastUpdateUnreadNum(appContext);

                    // Removing any pending flush before posting a new one means the flush runs 500
                    // ms after the last queued message. For example, messages at 0, 300 and 600 ms
                    // are all notified together at 1100 ms as one list of three.
                    if (isNotify(message)) {
                        if (unNoticeMessages == null) {
                            unNoticeMessages = new ArrayList<EMMessage>();
                        }
                        unNoticeMessages.add(message);

                        // 快速处理消息时，每过500ms统一处理一次
                        mHandler.removeMessages(WHAT_NOTIFY_NEW_MESSAGE);
                        mHandler.sendEmptyMessageDelayed(WHAT_NOTIFY_NEW_MESSAGE, 500);
                    }
                    break;

                case EventOfflineMessage:
                    // 刷新消息未读数
                    MainActivity.sendBroadcastUpdateUnreadNum(appContext);

                    // The event data is cast to a list of messages; each one updates contacts the
                    // same way a single new message does, but none is queued for notification.
                    ArrayList<EMMessage> messages = (ArrayList<EMMessage>) event.getData();

                    // 更新相应的Conversations
                    for (EMMessage msg : messages) {
                        if (!SSNoticeUtil.getInstance().contactContains(msg.getFrom())) {
                            SSNoticeUtil.getInstance().addContactByMessage(msg.getFrom(), msg);
                        } else {
                            SSNoticeUtil.getInstance().updateContactByMessage(msg);
                        }
                    }

                    // 刷新消息界面
                    MsgPrivateFragment.sendBroadcastRefreshUI(appContext);

                    // 刷新消息未读数
                    MainActivity.sendBroadcastUpdateUnreadNum(appContext);
                    break;

                // Only the unread count is refreshed here; contacts are left unchanged.
                case EventConversationListChanged:
                    // 刷新消息未读数
                    MainActivity.sendBroadcastUpdateUnreadNum(appContext);
                    break;
                default:
                    break;
            }
        }
    };


    public static EasemobHxHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EasemobHxHelper();
        }
        return INSTANCE;
    }

    /**
     * Supplies EasemobHxModel, which keeps the chat id and password in preferences.
     */
    @Override
    protected HXSDKModel createModel() {
        return new EasemobHxModel(appContext);
    }

    /**
     * 初始化SDK
     */
    public void initSdk(Context context) {
        // Base-class initialization runs first; after it, the chat options get a custom provider
        // for notification text, title and icon.
        onInit(context);

        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        // 设置自定义Notifytext
        options.setNotifyText(new OnMessageNotifyListener() {

            // Runs for each message the SDK offers for notification. The contact is updated before
            // the isNotify check, so it changes even when null is returned.
            @Override
            public String onNewMessageNotify(EMMessage emMessage) {

                // 更新相应的Conversation
                SSNoticeUtil.getInstance().updateContactByMessage(emMessage);

                if (!isNotify(emMessage)) {
                    return null;
                }
                return getNewMessageNotify(emMessage);
            }

            @Override
            public String onLatestMessageNotify(EMMessage emMessage, int fromUsersNum, int messageNum) {
                return getLatestMessageNotify(emMessage, fromUsersNum, messageNum);
            }

            @Override
            public String onSetNotificationTitle(EMMessage emMessage) {
                return getNotificationTitle(emMessage);
            }

            @Override
            public int onSetSmallIcon(EMMessage emMessage) {
                return R.drawable.icon_notification;
            }

        });
    }

    /**
     * 判断是否需要发出消息通知
     */
    private boolean isNotify(EMMessage message) {
        // Needs the admin user's userInfo and appSetting to be set, because notDisturb is read
        // from them before any check.
        boolean isNotify = true;

        NetUserSetting.Disturb disturb = SSApplication.getInstance().getAdminUser().userInfo.appSetting.notDisturb;

        // 当前消息是否为服务通知
        TBContact contact = SSNoticeUtil.getInstance().getContactByType("service");

        // The checks run in order and the first match wins. A message from the service contact
        // always notifies, even in quiet hours. Otherwise, non-single-chat messages, messages
        // inside an enabled do-not-disturb window and messages flagged em_ignore_notification do
        // not notify.
        if (contact != null && contact.getHuanxinId().equals(message.getUserName())) {
            // 如果消息为服务通知消息,不论在不在勿扰期内都发出通知
            isNotify = true;
        } else if (message.getChatType() != EMMessage.ChatType.Chat) {
            // 如果不是单聊消息,都不处理
            isNotify = false;
        } else if (disturb != null && disturb.on && DateUtil.isIntime(disturb.startTime, disturb.endTime)) {
            // 勿扰时间期内不发出通知
            isNotify = false;
        } else if (message.getBooleanAttribute("em_ignore_notification", false)) {
            isNotify = false;
        }

        // Sets the SDK-wide sound-and-vibrate option from this decision, so the option follows
        // whichever message was checked last.
        EMChatManager.getInstance().getChatOptions().setNotifyBySoundAndVibrate(isNotify);
        return isNotify;
    }


    /**
     * 登陆
     */
    public void login() {
        // Does nothing when there is no user info or the chat username is empty.
        if (SSApplication.getInstance().getAdminUser().userInfo != null) {
            String username = SSApplication.getInstance().getAdminUser().userInfo.huanxinUserName;
            if (!ExIs.getInstance().isEmpty(username)) {

                // If already signed in as this same user, it reloads groups, conversations and
                // contacts and re-registers the listener without a new login.
                if (isLogined() && EMChatManager.getInstance().getCurrentUser().equals(username)) {
                    // 已经登陆，直接加载所有会话
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                    SSNoticeUtil.getInstance().loadAllContacts(username);

                    registerEventListener();
                } else {
                    // isLoginIn stops a second call from starting a parallel login while one is
                    // pending.
                    if (!isLoginIn) {
                        isLoginIn = true;
                        mLoginCount++;
                        EMChatManager.getInstance().login(username, username, mEMCallBack);
                    }
                }
            }
        }
    }


    @Override
    protected void onConnectionConflict() {
        // On a conflict, all of the app's notifications are cancelled, stored user info is cleared
        // and the chat session is logged out before MainActivity is told by broadcast.
        NotificationManager notificationManager = (NotificationManager) appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        SSApplication.getInstance().clearUserInfoToDB();
        EasemobHxHelper.getInstance().logout(null);

        MainActivity.sendBroadcastConflict(appContext);
    }

    @Override
    protected void onConnectionDisconnected(int error) {
    }


    @Override
    protected OnNotificationClickListener getNotificationClickListener() {
        return new OnNotificationClickListener() {

            @Override
            public Intent onNotificationClick(EMMessage message) {
                return getClickLaunchIntent(message);
            }
        };

    }

    @Override
    protected HXNotifier.HXNotificationInfoProvider getNotificationListener() {
        return new NotificationInfoProvider();
    }


    /**
     * Builds the ticker text. The sender name comes from the message's nickName attribute first,
     * then from the first preset conversation's name if the sender equals its serviceId, and
     * otherwise no name is shown. For example, a text message with nickName "Ann" gives "Ann:"
     * followed by its text as converted by SmileUtils. Images and videos use notice_image or
     * notice_video with the name, or the plain image or video string. Other types check only
     * nickName.
     */
    private String getNewMessageNotify(EMMessage emMessage) {
        ArrayList<NetConversation> messageChats = SSNoticeUtil.getInstance().getPresetConversations();
        // 设置Notify 时的文本
        ExLog.getInstance().d(TAG, "onNewMessageNotify msg:" + emMessage.getBody().toString());

        String ticker = "";
        if (emMessage.getType() == EMMessage.Type.TXT) {
            TextMessageBody txtBody = (TextMessageBody) emMessage.getBody();
            if (emMessage.getStringAttribute("nickName", null) != null) {
                ticker = emMessage.getStringAttribute("nickName", "") + ":"
                        + SmileUtils.getNotificationText(appContext, txtBody.getMessage());
            } else {
                // Only the first preset conversation is compared; an empty list goes straight to
                // the text without a name.
                if (!messageChats.isEmpty()
                        && emMessage.getFrom().toString().equals(messageChats.get(0).serviceId)) {
                    ticker = messageChats.get(0).name + ":"
                            + SmileUtils.getNotificationText(appContext, txtBody.getMessage());
                } else {
                    ticker = SmileUtils.getNotificationText(appContext, txtBody.getMessage());
                }
            }
        } else {
            if (emMessage.getType() == EMMessage.Type.IMAGE) {
                if (emMessage.getStringAttribute("nickName", null) != null) {
                    ticker = appContext.getResources().getString(R.string.notice_image,
                            emMessage.getStringAttribute("nickName", ""));
                } else {
                    if (!messageChats.isEmpty()
                            && emMessage.getFrom().toString().equals(messageChats.get(0).serviceId)) {
                        ticker = appContext.getResources().getString(R.string.notice_image,
                                messageChats.get(0).name);
                    } else {
                        ticker = appContext.getResources().getString(R.string.image);
                    }
                }
            } else if (emMessage.getType() == EMMessage.Type.VIDEO) {
                if (emMessage.getStringAttribute("nickName", null) != null) {
                    ticker = appContext.getResources().getString(R.string.notice_video,
                            emMessage.getStringAttribute("nickName", ""));
                } else {
                    if (!messageChats.isEmpty()
                            && emMessage.getFrom().toString().equals(messageChats.get(0).serviceId)) {
                        ticker = appContext.getResources().getString(R.string.notice_video,
                                messageChats.get(0).name);
                    } else {
                        ticker = appContext.getResources().getString(R.string.video);
                    }
                }
            } else {
                if (emMessage.getStringAttribute("nickName", null) != null) {
                    ticker = appContext.getResources().getString(R.string.notice_message,
                            emMessage.getStringAttribute("nickName", ""));
                } else {
                    ticker = appContext.getResources().getString(R.string.message);
                }
            }
        }
        return ticker;
    }

    /**
     * The text depends only on the latest message's type: the converted text for text messages, or
     * the image, video or generic message string.
     */
    private String getLatestMessageNotify(EMMessage emMessage, int count, int total) {
        ExLog.getInstance().d(TAG, "onLatestMessageNotify message= " + emMessage.getBody()
                + ",messageNum=" + total);

        String ticker = "";
        if (emMessage.getType() == EMMessage.Type.TXT) {
            TextMessageBody txtBody = (TextMessageBody) emMessage.getBody();
            ticker = SmileUtils.getNotificationText(appContext, txtBody.getMessage());
        } else {
            if (emMessage.getType() == EMMessage.Type.IMAGE) {
                ticker = appContext.getResources().getString(R.string.image);
            } else if (emMessage.getType() == EMMessage.Type.VIDEO) {
                ticker = appContext.getResources().getString(R.string.video);
            } else {
                ticker = appContext.getResources().getString(R.string.message);
            }
        }
        return ticker;

    }


    /**
     * The title is chosen in order: a contact whose chat type is service gives its nickname;
     * otherwise the nickName attribute is used, or failing that the sender id. The chosen name is
     * formatted into message_notice_title.
     */
    private String getNotificationTitle(EMMessage emMessage) {
        ExLog.getInstance().d(TAG, "onSetNotificationTitle message= " + emMessage.getBody());

        // 自定义Title
        TBContact contact = SSNoticeUtil.getInstance()
                .getContact(emMessage.getFrom());
        if (contact != null
                && "service".equals(contact.getChatType())) {
            return appContext.getResources().getString(
                    R.string.message_notice_title, contact.getNickName());
        } else {
            if (emMessage.getStringAttribute("nickName", null) != null) {
                return appContext.getResources().getString(
                        R.string.message_notice_title,
                        emMessage.getStringAttribute("nickName", ""));
            } else {
                return appContext.getResources().getString(
                        R.string.message_notice_title, emMessage.getFrom());
            }
        }
    }

    /**
     * Single chats map to chat type 1 and group chats to 2; any other chat type returns the app's
     * default launch intent instead of opening a chat.
     */
    private Intent getClickLaunchIntent(EMMessage emMessage) {
        int chatType;
        if (emMessage.getChatType() == EMMessage.ChatType.Chat) {
            chatType = 1;
        } else if (emMessage.getChatType() == EMMessage.ChatType.GroupChat) {
            chatType = 2;
        } else {
            return appContext.getPackageManager().getLaunchIntentForPackage(
                    SSApplication.getContext().getApplicationInfo().packageName);
        }



        // Targets MainActivity, not ChatActivity, and carries the ChatActivity launch bundle plus
        // the typeChat start type.
        Intent resultIntent = new Intent(appContext, MainActivity.class);
        resultIntent.putExtras(ChatActivity.getLaunchBundle(emMessage.getFrom(), chatType));
        resultIntent.putExtra(MainActivity.EXTRA_BUNDLE_START_TYPE, "typeChat");
        return resultIntent;
    }

    /**
     * Gives HXNotifier the same text, title, icon and click intent as the chat-options path, but
     * without the contact update and isNotify check that onNewMessageNotify performs.
     */
    private class NotificationInfoProvider implements HXNotifier.HXNotificationInfoProvider {
        @Override
        public String getDisplayedText(EMMessage emMessage) {
            return getNewMessageNotify(emMessage);
        }

        @Override
        public String getLatestText(EMMessage emMessage, int fromUsersNum, int messageNum) {
            return getLatestMessageNotify(emMessage, fromUsersNum, messageNum);
        }

        @Override
        public String getTitle(EMMessage emMessage) {
            return getNotificationTitle(emMessage);
        }

        @Override
        public int getSmallIcon(EMMessage emMessage) {
            return R.drawable.icon_notification;
        }

        @Override
        public Intent getLaunchIntent(EMMessage emMessage) {
            return getClickLaunchIntent(emMessage);
        }
    }

}
