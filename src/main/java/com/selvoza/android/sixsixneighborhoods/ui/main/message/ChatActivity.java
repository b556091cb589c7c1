/*
 * Shows a one-to-one or group text chat with a single peer ID, read from the chat SDK's local
 * conversation, and sends text messages to that peer. The static start methods and getLaunchBundle
 * build the extras that exInitBundle reads. exInitAfter saves the peer's nickname and avatar as a
 * contact, sets the title and loads the conversation. Between onResume and onPause a listener
 * records each incoming sender as a contact and posts WHAT_MSG_NEW_MESSAGE, and exMessage then
 * refills mMessages for MessageAdapter. onPause also marks everything read and broadcasts so the
 * conversation list and unread badge recount.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.entry.SSAdminUser;
import com.selvoza.android.sixsixneighborhoods.entry.TBContact;
import com.selvoza.android.sixsixneighborhoods.lib.EasemobHxHelper;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSNoticeUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 聊天页面（单聊 / 客服），基于环信会话收发文字消息
 */
public class ChatActivity extends SSBaseActivity implements ExReceiveIble, View.OnClickListener {

    /**
     * TAG is also the prefix of every EXTRA key, so for example the peer key becomes
     * "ChatActivity.user.id" and cannot clash with another screen's extras.
     */
    public static final String TAG = ChatActivity.class.getSimpleName();

    /** 客服默认环信ID */
    public static final String DEFAULT_SERVICE_ID = "superservice";

    /** Bundle标识 */
    public static final String EXTRA_USER_ID = TAG + ".user.id";          // 对方环信ID
    /**
     * Only a value equal to SSNoticeUtil.CHATTYPE_GROUP changes sendText's behaviour; any other
     * value leaves the SDK's default chat type on the outgoing message.
     */
    public static final String EXTRA_CHAT_TYPE = TAG + ".chat.type";      // 1 单聊 2 群聊
    public static final String EXTRA_OBJ_ID = TAG + ".obj.id";            // 对方用户ID
    public static final String EXTRA_AVATAR = TAG + ".avatar";            // 对方头像
    public static final String EXTRA_NICK_NAME = TAG + ".nick.name";      // 对方昵称

    /** MESSAGE标识 */
    private static final int WHAT_MSG_NEW_MESSAGE = 1000;

    @ViewInject(R.id.pub_bar_title)
    private SSTittleBar mTbTitle;
    @ViewInject(R.id.ac_lv_message)
    private ListView mLvMessage;
    @ViewInject(R.id.ac_et_content)
    private EditText mEtContent;
    @ViewInject(R.id.ac_tv_send)
    private TextView mTvSend;

    /**
     * Never empty after exInitBundle, which falls back to DEFAULT_SERVICE_ID; the title logic and
     * loadConversation both call methods on it.
     */
    private String mToChatUserName;   // 对方环信ID
    private int mChatType;            // 1 单聊 2 群聊
    private String mObjId;
    private String mAvatar;
    private String mNickName;

    /**
     * Fetched lazily in loadConversation and then reused; while the SDK returns null, each reload
     * asks again.
     */
    private EMConversation mConversation;
    /**
     * Backing list of MessageAdapter; it is cleared and refilled from the conversation on every
     * reload, so it only mirrors what the SDK holds.
     */
    private List<EMMessage> mMessages = new ArrayList<>();
    private MessageAdapter mAdapter;

    /**
     * 与某个用户聊天
     *
     * @param hxUser 对方环信ID
     * @param objId  对方用户ID
     * @param avatar 对方头像
     * @param nick   对方昵称
     */
    public static void start(Activity activity, String hxUser, String objId, String avatar, String nick) {
        // Starts from the single-chat bundle and adds the profile extras that exInitAfter uses to
        // create or update the stored contact.
        Bundle bundle = getLaunchBundle(hxUser, SSNoticeUtil.CHATTYPE_SINGLE);
        bundle.putString(EXTRA_OBJ_ID, objId);
        bundle.putString(EXTRA_AVATAR, avatar);
        bundle.putString(EXTRA_NICK_NAME, nick);
        ExActivity.getInstance(activity).start(ChatActivity.class, bundle);
    }

    /**
     * 与客服聊天，没有客服ID时使用默认客服
     */
    public static void start(Activity activity, String customServiceId, int chatType) {
        // A null or empty ID falls back to the default service account; for example
        // start(activity, "", chatType) opens a chat with "superservice".
        String id = ExIs.getInstance().isEmpty(customServiceId) ? DEFAULT_SERVICE_ID : customServiceId;
        ExActivity.getInstance(activity).start(ChatActivity.class, getLaunchBundle(id, chatType));
    }

    /**
     * 启动聊天页面的参数（通知栏点击时经MainActivity转发）
     *
     * @param from     对方环信ID（群聊为群ID）
     * @param chatType 1 单聊 2 群聊
     */
    public static Bundle getLaunchBundle(String from, int chatType) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_USER_ID, from);
        bundle.putInt(EXTRA_CHAT_TYPE, chatType);
        return bundle;
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_chat;
    }

    @Override
    protected void exInitBundle() {
        initIble(null, this, null);

        Intent intent = getIntent();
        mToChatUserName = intent.getStringExtra(EXTRA_USER_ID);
        // A missing chat type is treated as single chat.
        mChatType = intent.getIntExtra(EXTRA_CHAT_TYPE, SSNoticeUtil.CHATTYPE_SINGLE);
        mObjId = intent.getStringExtra(EXTRA_OBJ_ID);
        mAvatar = intent.getStringExtra(EXTRA_AVATAR);
        mNickName = intent.getStringExtra(EXTRA_NICK_NAME);
        // With no peer ID at all, the page opens the default customer-service chat instead of
        // failing.
        if (ExIs.getInstance().isEmpty(mToChatUserName)) {
            mToChatUserName = DEFAULT_SERVICE_ID;
        }
    }

    @Override
    protected void exInitView() {
        mAdapter = new MessageAdapter();
        // The adapter is attached before any load, so the notifyDataSetChanged in loadConversation
        // always has a list to redraw.
        mLvMessage.setAdapter(mAdapter);
        mTvSend.setOnClickListener(this);
    }

    @Override
    protected void exInitAfter() {
        // 保存对方联系人信息，会话列表据此显示昵称与头像
        TBContact contact = SSNoticeUtil.getInstance().getContact(mToChatUserName);
        // A contact is written only when the intent brought a nickname. Avatar and user ID are
        // overwritten only when non-empty, so earlier stored values survive. With no nickname, an
        // existing contact supplies the name for the title instead.
        if (!ExIs.getInstance().isEmpty(mNickName)) {
            if (contact == null) {
                contact = new TBContact();
                contact.setHuanxinId(mToChatUserName);
                contact.setOwnUserId(SSNoticeUtil.getInstance().getCurHuanxinId());
                contact.setChatType("normal");
            }
            contact.setNickName(mNickName);
            if (!ExIs.getInstance().isEmpty(mAvatar)) contact.setAvatar(mAvatar);
            if (!ExIs.getInstance().isEmpty(mObjId)) contact.setUserId(mObjId);
            SSNoticeUtil.getInstance().addContact(contact);
        } else if (contact != null) {
            mNickName = contact.getNickName();
        }

        // Title order is the nickname, then the customer-service label when the peer is the
        // configured service ID or the default one, and otherwise the raw peer ID.
        String title = mNickName;
        if (ExIs.getInstance().isEmpty(title)) {
            title = mToChatUserName.equals(SSNoticeUtil.getInstance().getCustomServiceId())
                    || DEFAULT_SERVICE_ID.equals(mToChatUserName) ? "客服" : mToChatUserName;
        }
        mTbTitle.setTitle(title, true);

        // 未登录环信时先登录
        if (EMChatManager.getInstance().getCurrentUser() == null) {
            EasemobHxHelper.getInstance().login();
        }
        loadConversation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with chatPause in onPause; together they mark the span in which this page, not
        // the helper, handles new messages.
        SSNoticeUtil.getInstance().chatResume();
        // Only new and offline message events are listened for, and only while resumed. Messages
        // that arrive while paused appear through the reload at the next onResume.
        EMChatManager.getInstance().registerEventListener(mEventListener,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage,
                        EMNotifierEvent.Event.EventOfflineMessage});
        // On first open this runs after exInitAfter's load as well; the second call reuses the
        // cached conversation.
        loadConversation();
    }

    @Override
    public void onPause() {
        super.onPause();
        SSNoticeUtil.getInstance().chatPause();
        EMChatManager.getInstance().unregisterEventListener(mEventListener);
        // Marking read on leave and sending both broadcasts lets the private-message list and the
        // main tab's unread count update without waiting for their own refresh.
        markAllRead();
    }

    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            case WHAT_MSG_NEW_MESSAGE:
                loadConversation();
                break;
        }
    }

    @Override
    public String[] onInitReceive() {
        // No broadcast actions are listened for, which is why onReceive is empty.
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_tv_send:
                // The fast-double-click guard drops a rapid second tap so the same text is not
                // sent twice. Whitespace-only input trims to empty and is ignored.
                if (!SSExtUtil.getInstance().isFastDoubleClick()) {
                    String content = mEtContent.getText().toString().trim();
                    if (!ExIs.getInstance().isEmpty(content)) {
                        sendText(content);
                    }
                }
                break;
        }
    }

    /**
     * 新消息监听（本页面显示时EasemobHxHelper不再处理新消息，这里更新联系人并刷新）
     */
    private EMEventListener mEventListener = new EMEventListener() {
        @Override
        public void onEvent(EMNotifierEvent event) {
            // A new-message event carries one message and an offline event carries a list; both
            // are put into one list. Any other event leaves the list empty but still triggers the
            // refresh below.
            List<EMMessage> messages = new ArrayList<>();
            if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage) {
                messages.add((EMMessage) event.getData());
            } else if (event.getEvent() == EMNotifierEvent.Event.EventOfflineMessage) {
                messages.addAll((List<EMMessage>) event.getData());
            }
            for (EMMessage message : messages) {
                // Each sender becomes a contact or has its contact refreshed from the message, so
                // the conversation list can show a name and avatar for it.
                if (!SSNoticeUtil.getInstance().contactContains(message.getFrom())) {
                    SSNoticeUtil.getInstance().addContactByMessage(message.getFrom(), message);
                } else {
                    SSNoticeUtil.getInstance().updateContactByMessage(message);
                }
            }
            // The reload goes through mHandler and exMessage instead of being called directly from
            // the listener.
            mHandler.sendEmptyMessage(WHAT_MSG_NEW_MESSAGE);
            MsgPrivateFragment.sendBroadcastRefreshUI(mContext);
            MainActivity.sendBroadcastUpdateUnreadNum(mContext);
        }
    };

    /**
     * 发送文字消息
     */
    private void sendText(String content) {
        // The receipt is the peer ID. The chat type is switched to group only for CHATTYPE_GROUP,
        // where the peer ID is the group ID.
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(content));
        message.setReceipt(mToChatUserName);
        if (mChatType == SSNoticeUtil.CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        // 对方据此显示我的昵称与头像
        SSAdminUser adminUser = SSApplication.getInstance().getAdminUser();
        // nickName and objId are attached when the logged-in user's info exists. avatar is the
        // first image URL and is added only when the image list is non-empty.
        if (adminUser != null && adminUser.userInfo != null) {
            message.setAttribute("nickName", adminUser.userInfo.nickName);
            message.setAttribute("objId", adminUser.userInfo.objId);
            if (!ExIs.getInstance().isEmpty(adminUser.userInfo.images)) {
                message.setAttribute("avatar", adminUser.userInfo.images.get(0).imageURL);
            }
        }

        // On success the list reloads through the handler. On error the code is logged and the
        // toast is posted with runOnUiThread.
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                mHandler.sendEmptyMessage(WHAT_MSG_NEW_MESSAGE);
            }

            @Override
            public void onError(int code, String error) {
                ExLog.getInstance().e(TAG + " ====> send fail code:" + code + "/" + error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SSToastUtil.getInstance().showBlackOnTop(mActivity, "发送失败，请重试");
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });

        // The status is read as soon as sendMessage returns. Unless it is already FAIL, the input
        // is cleared and the list reloads so the outgoing message shows at once; the success
        // callback reloads again later.
        if (message.status != EMMessage.Status.FAIL) {
            mEtContent.setText("");
            loadConversation();
            MsgPrivateFragment.sendBroadcastRefreshUI(mContext);
        }
    }

    /**
     * 加载会话消息并刷新列表
     */
    private void loadConversation() {
        if (mConversation == null) {
            mConversation = EMChatManager.getInstance().getConversation(mToChatUserName);
        }
        mMessages.clear();
        if (mConversation != null) {
            mMessages.addAll(mConversation.getAllMessages());
            // Every reload marks the whole conversation read, so anything shown on screen counts
            // as read.
            mConversation.markAllMessagesAsRead();
        }
        mAdapter.notifyDataSetChanged();
        // Scrolls to the newest message. The empty check avoids setSelection(-1).
        if (!mMessages.isEmpty()) {
            mLvMessage.setSelection(mMessages.size() - 1);
        }
    }

    private void markAllRead() {
        if (mConversation != null) {
            mConversation.markAllMessagesAsRead();
        }
        MsgPrivateFragment.sendBroadcastRefreshUI(mContext);
        MainActivity.sendBroadcastUpdateUnreadNum(mContext);
    }

    /**
     * 消息列表适配器：自己的消息靠右，对方的消息靠左
     */
    class MessageAdapter extends BaseAdapter {
        /**
         * Month-day hour:minute pattern in the device locale; one formatter is shared by every row
         * of this adapter.
         */
        private SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the ID, so IDs are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so gravity, background and text are all set on every bind;
            // otherwise a recycled row would keep the previous message's side and colour.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_chat_message, parent, false);
            }
            LinearLayout llRoot = (LinearLayout) convertView.findViewById(R.id.icm_ll_root);
            TextView tvTime = (TextView) convertView.findViewById(R.id.icm_tv_time);
            TextView tvContent = (TextView) convertView.findViewById(R.id.icm_tv_content);

            EMMessage message = mMessages.get(position);
            // Outgoing messages sit on the right with a tinted background; incoming ones sit on
            // the left with a white background.
            boolean isSend = message.direct == EMMessage.Direct.SEND;
            llRoot.setGravity(isSend ? Gravity.RIGHT : Gravity.LEFT);
            tvContent.setBackgroundColor(isSend ? 0xFFFBD3C4 : 0xFFFFFFFF);
            tvTime.setText(mFormat.format(new Date(message.getMsgTime())));
            tvContent.setText(getMessageText(mActivity, message));
            return convertView;
        }
    }

    /**
     * 消息显示文字（非文字消息显示为[消息]）
     */
    static String getMessageText(Context context, EMMessage message) {
        // Only TXT messages with a TextMessageBody return their text; every other type shows the
        // generic R.string.message label.
        if (message.getType() == EMMessage.Type.TXT && message.getBody() instanceof TextMessageBody) {
            return ((TextMessageBody) message.getBody()).getMessage();
        }
        return context.getString(R.string.message);
    }
}
