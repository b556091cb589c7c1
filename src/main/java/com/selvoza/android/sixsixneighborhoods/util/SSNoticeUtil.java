package com.selvoza.android.sixsixneighborhoods.util;

import android.content.Context;

import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.easemob.applib.utils.DateUtil;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.db.SSContactDB;
import com.selvoza.android.sixsixneighborhoods.entry.SSAdminUser;
import com.selvoza.android.sixsixneighborhoods.entry.TBContact;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetConversation;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserSetting;
import com.selvoza.android.sixsixneighborhoods.util.ext.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class SSNoticeUtil {

    public static final String TAG = SSNoticeUtil.class.getSimpleName();

    public static final int CHATTYPE_SINGLE = 1;// 聊天类型，单聊
    public static final int CHATTYPE_GROUP = 2;// 聊天类型，群聊

    private static SSNoticeUtil INSTANCE;

    // 通知
    public static final int NOTICE_NEIGHBOR = 0;
    public static final int NOTICE_SYSTEM = 1;

    private static final int[] NOTICE_TITLES = {
        R.string.neighbor_notice,
        R.string.system_notice
    };

    private static final int[] NOTICE_ICON_ID = {
        R.drawable.message_icon,
        R.drawable.notice_icon
    };

    private ArrayList<NetConversation> mPresetConversations;

    private ArrayList<Notice> mNotices = new ArrayList<SSNoticeUtil.Notice>();

    private HashMap<String, TBContact> mAllContact;

    private boolean isChatResumed = false;// 判断当前的聊天详情页面是否为最前端界面

    public static SSNoticeUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SSNoticeUtil();
        }
        return INSTANCE;
    }

    public SSNoticeUtil() {
        for (int i = 0; i < NOTICE_TITLES.length; i++) {
            mNotices.add(new Notice(NOTICE_TITLES[i], NOTICE_ICON_ID[i]));
        }
    }

    /**
     * 获得当前登录的环信用户名
     */
    public String getCurHuanxinId() {
        String huanxinId = null;
        SSAdminUser adminUser = SSApplication.getInstance().getAdminUser();
        if (adminUser != null && adminUser.userInfo != null) {
            huanxinId = adminUser.userInfo.huanxinUserName;
        } else if(EMChat.getInstance().isLoggedIn()) {
            huanxinId = EMChatManager.getInstance().getCurrentUser();
        }
        return huanxinId;
    }

    /**
     * 设置服务号会话
     */
    public void setServiceConversations(Context context, String serviceId) {
        NetConversation conversation = new NetConversation();
        conversation.huanxinId = serviceId;
        conversation.serviceId = serviceId;
        conversation.imageURL = "drawable://2130837646";
        conversation.isGroup = false;
        conversation.name = context.getString(R.string.v_liuliu);
        conversation.type = String.valueOf("service");
        ArrayList<NetConversation> list = new ArrayList<>();
        list.add(conversation);
        setPresetConversations(list);
    }

    /**
     * 添加服务号会话与联系人
     */
    public void setPresetConversations(List<NetConversation> presetConversations) {
        if (mPresetConversations == null) mPresetConversations = new ArrayList<NetConversation>();
        mPresetConversations.clear();
        mPresetConversations.addAll(presetConversations);
        // 生成对应的联系人
        if (getCurHuanxinId() != null) {
            for (NetConversation conver : mPresetConversations) {
                TBContact contact = TBContact.create(getCurHuanxinId(), conver);
                SSContactDB.getInstance(getCurHuanxinId()).updateContact(contact);
                getAllContacts().put(conver.serviceId, contact);
            }
        }
    }

    /**
     * 获得客服ID(StringID)
     */
    public String getCustomServiceId() {
        return !ExIs.getInstance().isEmpty(mPresetConversations) ? mPresetConversations.get(0).serviceId : null;
    }

    public boolean isCustomServiceExist() {
        return !ExIs.getInstance().isEmpty(mPresetConversations);
    }

    public String getGroupServiceId() {
        return mPresetConversations != null && mPresetConversations.size() > 1 ? mPresetConversations.get(1).serviceId : null;
    }

    public void setRealCustomServiceId(String realCSId) {
        if (isCustomServiceExist()) {
            mPresetConversations.get(0).huanxinId = realCSId;
        }
    }

    /**
     * 获得预设会话
     */
    public ArrayList<NetConversation> getPresetConversations() {
        return mPresetConversations;
    }

    /**
     * 获得通知
     */
    public ArrayList<Notice> getNotices() {
        return mNotices;
    }

    public void addContactByMessage(String huanxinId, EMMessage message) {
        if (!StringUtils.isBlank(huanxinId)) {
            String nickName = message.getStringAttribute("nickName", null);
            if (!StringUtils.isBlank(nickName)) {
                TBContact contact = TBContact.create(huanxinId, message);
                getAllContacts().put(huanxinId, contact);
                SSContactDB.getInstance(getCurHuanxinId()).updateContact(contact);
            }
        }
    }

    /**
     * 添加联系人信息，包含自己
     */
    public void addContact(TBContact contact) {
        if (contact != null && !StringUtils.isBlank(contact.getHuanxinId())) {
            getAllContacts().put(contact.getHuanxinId(), contact);
            SSContactDB.getInstance(getCurHuanxinId()).updateContact(contact);
        }
    }

    /**
     * 加载本地数据库
     */
    public void loadAllContacts(final String ohuanxinId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadAllContactsFormDB(ohuanxinId, true);
            }
        }).start();
    }

    private synchronized void loadAllContactsFormDB(String ohuanxinId, boolean isSyncHx) {
        // 首先加载本地的联系人
        List<TBContact> list = SSContactDB.getInstance(ohuanxinId).getContactDataList();
        if (mAllContact == null) mAllContact = new HashMap<String, TBContact>();
        mAllContact.clear();
        for (TBContact conact : list) {
            mAllContact.put(conact.getHuanxinId(), conact);
        }
        if (isSyncHx) {
            boolean isChanged = false;
            // 查询环信会话
            try {
                Hashtable<String, EMConversation> hxConversations = EMChatManager.getInstance().getAllConversations();
                for (Map.Entry<String, EMConversation> hxconver : hxConversations.entrySet()) {
                    TBContact conact = mAllContact.get(hxconver.getKey());
                    EMMessage message = SSNoticeUtil.getInstance().getLastReceiveMsg(hxconver.getValue());
                    if (conact == null && message != null) {
                        conact = TBContact.createByReceive(message);
                        mAllContact.put(conact.getHuanxinId(), conact);
                        isChanged = true;
                    }
                }
            } catch (Exception e) {
                ExLog.getInstance().e(TAG, "sync hx contact failed!!", e);
            }
            if (isChanged) saveContactsSync();
        }
    }

    public boolean contactContains(String hxUserName) {
        return getAllContacts().containsKey(hxUserName);
    }

    /**
     * 获得联系人
     */
    public HashMap<String, TBContact> getAllContacts() {
        if (ExIs.getInstance().isEmpty(mAllContact)) loadAllContactsFormDB(getCurHuanxinId(), false);
        return mAllContact;
    }

    /**
     * 获得联系人
     */
    public TBContact getContact(String huanxinId) {
        return getAllContacts().get(huanxinId);
    }

    /**
     * 获取特定类型的联系人
     */
    public TBContact getContactByType(String type) {
        return SSContactDB.getInstance(getCurHuanxinId()).getContactByType(type);
    }

    /**
     * 获取联系人<br/>
     * PS:该方法开销较大,慎用!!
     */
    public TBContact getContactFormDb(String huanxinId) {
        return SSContactDB.getInstance(getCurHuanxinId()).getTBContact(huanxinId);
    }

    /**
     * 删除联系人
     */
    public void deleteContact(String huanxinId) {
        getAllContacts().remove(huanxinId);
        SSContactDB.getInstance(getCurHuanxinId()).deleteContact(huanxinId);
    }

    /**
     * 异步保存所有联系人
     */
    public void saveContacts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveContactsSync();
            }
        }).start();
    }

    public synchronized void saveContactsSync() {
        for (int i = 0; i < 5; i++) {
            if (SSContactDB.getInstance(getCurHuanxinId()).saveContactDataByMap(getAllContacts())) break;
        }
    }

    /**
     * 设置系统未读通知
     */
    public void setSystemUnreadNum(int num) {
        mNotices.get(NOTICE_SYSTEM).unReadNum = num;
    }

    /**
     * 设置邻居未读通知
     */
    public void setNeighborUnreadNum(int num) {
        mNotices.get(NOTICE_NEIGHBOR).unReadNum = num;
    }

    /**
     * 获得系统未读通知数
     */
    public int getSystemUnreadNum() {
        return mNotices.get(NOTICE_SYSTEM).unReadNum > 0 ? mNotices.get(NOTICE_SYSTEM).unReadNum : 0;
    }

    /**
     * 获得邻居未读通知数
     */
    public int getNeighborUnreadNum() {
        return mNotices.get(NOTICE_NEIGHBOR).unReadNum > 0 ? mNotices.get(NOTICE_NEIGHBOR).unReadNum : 0;
    }

    /**
     * 读通知,更新未读数
     */
    public void readOneSystemNotice() {
        mNotices.get(NOTICE_SYSTEM).unReadNum--;
    }

    /**
     * 读通知,更新未读数
     */
    public void readOneNeighborNotice() {
        mNotices.get(NOTICE_NEIGHBOR).unReadNum--;
    }

    public void chatResume() {
        isChatResumed = true;
    }

    public void chatPause() {
        isChatResumed = false;
    }

    public boolean isChatResumed() {
        return isChatResumed;
    }

    public boolean isNotify(EMMessage messsage) {
        // 首先查找是否免打扰
        NetUserSetting.Disturb disturb = null;
        try {
            disturb = SSApplication.getInstance().getAdminUser().userInfo.appSetting.notDisturb;
        } catch (Exception e) {
            ExLog.getInstance().e(TAG, "get disturb fail!");
        }
        // 客服消息则无论怎么都需要通知
        if (messsage.getUserName().equals(SSNoticeUtil.getInstance().getCustomServiceId())) return true;
        if (messsage.getChatType() != EMMessage.ChatType.Chat) return false;
        // 免打扰时间
        if (disturb != null && disturb.on && DateUtil.isIntime(disturb.startTime, disturb.endTime)) return false;
        if (messsage.getBooleanAttribute("em_ignore_notification", false)) return false;
        return true;
    }

    /**
     * 获得最后一条从他人接受的消息
     */
    public EMMessage getLastReceiveMsg(EMConversation converstaion) {
        EMMessage lastMsg = null;
        try {
            if (converstaion == null || converstaion.getMsgCount() == 0) return lastMsg;
            List<EMMessage> allMsg = converstaion.getAllMessages();
            lastMsg = getLastReceiveMsg(allMsg, converstaion.getMsgCount() - 1);
            if (lastMsg == null) {
                int unloadSize = converstaion.getAllMsgCount() - converstaion.getMsgCount();
                if (unloadSize > 0) {
                    converstaion.loadMoreMsgFromDB(allMsg.get(0).getMsgId(), unloadSize);
                    lastMsg = getLastReceiveMsg(converstaion.getAllMessages(), unloadSize - 1);
                }
            }
        } catch (Exception e) {
            ExLog.getInstance().e(TAG, "get last receive msg failed!", e);
        }
        return lastMsg;
    }

    private EMMessage getLastReceiveMsg(List<EMMessage> allMsg, int cur) {
        EMMessage lastMsg = null;
        for (int i = cur; i >= 0; i--) {
            EMMessage msg = allMsg.get(i);
            if (msg.direct == EMMessage.Direct.RECEIVE && !StringUtils.isBlank(msg.getStringAttribute("nickName", null))) {
                lastMsg = msg;
                break;
            }
        }
        return lastMsg;
    }

    /**
     * 根据消息来跟新联系人信息
     */
    public void updateContactByMessage(EMMessage message) {
        TBContact contact = getAllContacts().get(message.getFrom());
        String avatar = message.getStringAttribute("avatar", null);
        String nickName = message.getStringAttribute("nickName", null);
        if (contact != null) {
            boolean isChanged = false;
            if (!ExIs.getInstance().isEmpty(nickName) && !nickName.equals(contact.getNickName())) {
                contact.setNickName(nickName);
                isChanged = true;
            }
            if (!ExIs.getInstance().isEmpty(avatar) && !avatar.equals(contact.getAvatar())) {
                contact.setAvatar(avatar);
                isChanged = true;
            }
            if (isChanged) SSContactDB.getInstance(getCurHuanxinId()).updateContact(contact);
        }
    }

    public static class Notice {
        public int titleId;
        public int iconId;
        public int unReadNum;

        public Notice(int titleId, int iconId) {
            this.titleId = titleId;
            this.iconId = iconId;
        }
    }
}
