package com.selvoza.android.sixsixneighborhoods.ui.main.message;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
import com.selvoza.android.sixsixneighborhoods.entry.TBContact;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetConversation;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSNoticeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 私信：通知入口、客服会话与环信会话列表
 */
public class MsgPrivateFragment extends SSBaseFragment implements ExReceiveIble {

    public static final String TAG = MsgPrivateFragment.class.getSimpleName();

    /** Action标识 */
    public static final String ACTION_REFRESH_UI = TAG + "refresh_ui";

    /** MESSAGE标识 */
    private static final int WHAT_MSG_REFRESH_UI = 1000;

    /** 条目类型 */
    private static final int ITEM_NOTICE = 0;
    private static final int ITEM_PRESET = 1;
    private static final int ITEM_CONVERSATION = 2;

    @ViewInject(R.id.fmp_lv_list)
    private ListView mLvList;
    @ViewInject(R.id.fmp_tv_empty)
    private TextView mTvEmpty;

    private List<Item> mItems = new ArrayList<>();
    private ConversationAdapter mAdapter;

    /**
     * 通知页面刷新会话列表与未读数
     */
    public static void sendBroadcastRefreshUI(Context context) {
        ExAndroid.getInstance(context).sendBroadcast(ACTION_REFRESH_UI, null);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.fragment_msg_private;
    }

    @Override
    protected void exInitBundle() {
        initIble(null, this, null);
    }

    @Override
    protected void exInitView(View rootView) {
        mAdapter = new ConversationAdapter();
        mLvList.setAdapter(mAdapter);
        mLvList.setEmptyView(mTvEmpty);
        mLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (SSExtUtil.getInstance().isFastDoubleClick() || position >= mItems.size()) return;
                Item item = mItems.get(position);
                switch (item.type) {
                    case ITEM_NOTICE:
                        // 邻里通知 -> 消息第2个标签，系统通知 -> 第3个标签
                        MainActivity.sendBroadcastOfSelectTabByType(mActivity, MainActivity.TAB_MESSAGE,
                                item.noticeIndex == SSNoticeUtil.NOTICE_NEIGHBOR ? 1 : 2);
                        break;
                    case ITEM_PRESET:
                        ChatActivity.start(mActivity, item.huanxinId, SSNoticeUtil.CHATTYPE_SINGLE);
                        break;
                    case ITEM_CONVERSATION:
                        if (item.isGroup) {
                            ChatActivity.start(mActivity, item.huanxinId, SSNoticeUtil.CHATTYPE_GROUP);
                        } else {
                            ChatActivity.start(mActivity, item.huanxinId, item.userId, item.avatar, item.name);
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void exInitAfter() {
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isAdded()) refresh();
    }

    @Override
    public void exBaseEvent(int type) {
        // 1: 消息页重新显示
        if (type == 1 && isAdded()) refresh();
    }

    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            case WHAT_MSG_REFRESH_UI:
                refresh();
                break;
        }
    }

    @Override
    public String[] onInitReceive() {
        return new String[]{ACTION_REFRESH_UI};
    }

    @Override
    public void onReceive(Intent intent) {
        if (ACTION_REFRESH_UI.equals(intent.getAction())) {
            mHandler.sendEmptyMessage(WHAT_MSG_REFRESH_UI);
        }
    }

    /**
     * 重新生成列表：通知、预设会话（客服），再按最后消息时间排列的环信会话
     */
    private void refresh() {
        if (mAdapter == null) return;
        mItems.clear();

        // 1.通知
        ArrayList<SSNoticeUtil.Notice> notices = SSNoticeUtil.getInstance().getNotices();
        for (int i = 0; i < notices.size(); i++) {
            Item item = new Item();
            item.type = ITEM_NOTICE;
            item.noticeIndex = i;
            item.iconId = notices.get(i).iconId;
            item.name = getString(notices.get(i).titleId);
            item.unread = i == SSNoticeUtil.NOTICE_NEIGHBOR ? SSNoticeUtil.getInstance().getNeighborUnreadNum()
                    : SSNoticeUtil.getInstance().getSystemUnreadNum();
            mItems.add(item);
        }

        // 2.预设会话
        Set<String> presetIds = new HashSet<>();
        ArrayList<NetConversation> presets = SSNoticeUtil.getInstance().getPresetConversations();
        if (!ExIs.getInstance().isEmpty(presets)) {
            for (NetConversation conversation : presets) {
                Item item = new Item();
                item.type = ITEM_PRESET;
                item.huanxinId = conversation.serviceId;
                item.name = conversation.name;
                item.avatar = conversation.imageURL;
                fillByConversation(item, getConversation(conversation.serviceId));
                presetIds.add(conversation.serviceId);
                mItems.add(item);
            }
        }

        // 3.环信会话
        List<Item> conversationItems = new ArrayList<>();
        try {
            EMChatManager.getInstance().loadAllConversations();
            List<EMConversation> conversations = new ArrayList<>(EMChatManager.getInstance().getAllConversations().values());
            for (EMConversation conversation : conversations) {
                if (presetIds.contains(conversation.getUserName()) || conversation.getMsgCount() == 0) continue;
                Item item = new Item();
                item.type = ITEM_CONVERSATION;
                item.huanxinId = conversation.getUserName();
                item.isGroup = conversation.isGroup();
                TBContact contact = SSNoticeUtil.getInstance().getContact(item.huanxinId);
                if (contact != null) {
                    item.name = contact.getNickName();
                    item.avatar = contact.getAvatar();
                    item.userId = contact.getUserId();
                } else {
                    EMMessage last = SSNoticeUtil.getInstance().getLastReceiveMsg(conversation);
                    if (last != null) {
                        item.name = last.getStringAttribute("nickName", "");
                        item.avatar = last.getStringAttribute("avatar", "");
                        item.userId = last.getStringAttribute("objId", "");
                    }
                }
                if (ExIs.getInstance().isEmpty(item.name)) item.name = item.huanxinId;
                fillByConversation(item, conversation);
                conversationItems.add(item);
            }
        } catch (Exception e) {
            ExLog.getInstance().e(TAG, "load conversations failed!", e);
        }
        Collections.sort(conversationItems, new Comparator<Item>() {
            @Override
            public int compare(Item lhs, Item rhs) {
                return lhs.time == rhs.time ? 0 : (lhs.time > rhs.time ? -1 : 1);
            }
        });
        mItems.addAll(conversationItems);

        mAdapter.notifyDataSetChanged();
    }

    private EMConversation getConversation(String huanxinId) {
        try {
            return EMChatManager.getInstance().getConversation(huanxinId);
        } catch (Exception e) {
            return null;
        }
    }

    private void fillByConversation(Item item, EMConversation conversation) {
        if (conversation == null) return;
        EMMessage last = conversation.getLastMessage();
        if (last != null) {
            item.lastText = ChatActivity.getMessageText(mContext, last);
            item.time = last.getMsgTime();
        }
        item.unread = conversation.getUnreadMsgCount();
    }

    /**
     * 列表条目
     */
    static class Item {
        int type;
        int noticeIndex;
        int iconId;
        boolean isGroup;
        String huanxinId;
        String userId;
        String name;
        String avatar;
        String lastText;
        long time;
        int unread;
    }

    /**
     * 会话列表适配器
     */
    class ConversationAdapter extends BaseAdapter {
        private SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_msg_private, parent, false);
            }
            ImageView ivAvatar = ExAndroid.getInstance(null).getViewHolder(convertView, R.id.imp_iv_avatar);
            TextView tvName = ExAndroid.getInstance(null).getViewHolder(convertView, R.id.imp_tv_name);
            TextView tvContent = ExAndroid.getInstance(null).getViewHolder(convertView, R.id.imp_tv_content);
            TextView tvTime = ExAndroid.getInstance(null).getViewHolder(convertView, R.id.imp_tv_time);
            TextView tvUnread = ExAndroid.getInstance(null).getViewHolder(convertView, R.id.imp_tv_unread);

            Item item = mItems.get(position);
            if (item.type == ITEM_NOTICE) {
                ivAvatar.setImageResource(item.iconId);
            } else if (!ExIs.getInstance().isEmpty(item.avatar)) {
                SSImageUtil.getInstance().displayImageUserByOptions(item.avatar, ivAvatar);
            } else {
                ivAvatar.setImageResource(R.drawable.common_default_male);
            }
            tvName.setText(item.name);
            tvContent.setText(item.lastText == null ? "" : item.lastText);
            tvTime.setText(item.time > 0 ? mFormat.format(new Date(item.time)) : "");
            if (item.unread > 0) {
                tvUnread.setVisibility(View.VISIBLE);
                tvUnread.setText(item.unread > 99 ? "99+" : String.valueOf(item.unread));
            } else {
                tvUnread.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
