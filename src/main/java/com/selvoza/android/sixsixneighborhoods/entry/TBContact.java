/*
 * Maps one chat contact to a row of the LitePal table used by SSContactDB, which looks rows up by
 * huanxinId together with ownUserId. Three factory methods fill a row from a sent message, a
 * received message or a server conversation entry. They differ in where the owner and peer ids
 * come from.
 */
package com.selvoza.android.sixsixneighborhoods.entry;

import com.easemob.chat.EMMessage;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetConversation;

import org.litepal.crud.DataSupport;

/**
 * 数据库保存信息
 */
public class TBContact extends DataSupport {
    /**
     * id
     */
    private long id;

    /**
     * huanxinId
     */
    private String huanxinId;

    /**
     * ownUserId
     */
    private String ownUserId;

    /**
     * avatar
     */
    private String avatar;

    /**
     * nickName
     */
    private String nickName;

    /**
     * userId
     */
    private String userId;

    /**
     * chatType
     */
    private String chatType;

    public String getHuanxinId() {
        return huanxinId;
    }

    public void setHuanxinId(String huanxinId) {
        this.huanxinId = huanxinId;
    }

    public String getOwnUserId() {
        return ownUserId;
    }

    public void setOwnUserId(String ownUserId) {
        this.ownUserId = ownUserId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    /**
     * LitePal's row id. SSContactDB passes it to update so that an existing row is overwritten
     * instead of a new one being saved.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on huanxinId alone, so rows for the same peer under different owners
        // compare equal. A null huanxinId makes the object unequal to everything, itself included.
        if (huanxinId != null && o instanceof TBContact) {
            return huanxinId.equals(((TBContact) o).getHuanxinId());
        }

        return false;
    }

    /**
     * Builds a row for a message this client sends. The peer is the given huanxinId, and the owner
     * is the logged-in user's huanxinUserName. Missing nickName, avatar or objId attributes become
     * empty strings, and chatType is always "normal".
     */
    public static TBContact create(String huanxinId, EMMessage item) {
        TBContact result = new TBContact();

        result.setNickName(item.getStringAttribute("nickName", ""));
        result.setHuanxinId(huanxinId);
        result.setAvatar(item.getStringAttribute("avatar", ""));
        result.setOwnUserId(SSApplication.getInstance().getAdminUser().userInfo.huanxinUserName);
        result.setChatType("normal");
        result.setUserId(item.getStringAttribute("objId", ""));

        return result;
    }

    /**
     * For a received message the roles flip: the sender becomes the peer and the recipient the
     * owner, so no logged-in user lookup is needed.
     */
    public static TBContact createByReceive(EMMessage item) {
        TBContact result = new TBContact();

        result.setNickName(item.getStringAttribute("nickName", ""));
        result.setHuanxinId(item.getFrom());
        result.setAvatar(item.getStringAttribute("avatar", ""));
        result.setOwnUserId(item.getTo());
        result.setChatType("normal");
        result.setUserId(item.getStringAttribute("objId", ""));

        return result;
    }

    /**
     * Unlike the message factories, chatType comes from the conversation's type. The row's
     * huanxinId takes item.serviceId, and userId takes item.huanxinId.
     */
    public static TBContact create(String ownUserId, NetConversation item) {
        TBContact result = new TBContact();

        result.setNickName(item.name);
        result.setHuanxinId(item.serviceId);
        result.setAvatar(item.imageURL);
        result.setOwnUserId(ownUserId);
        result.setChatType(item.type);
        result.setUserId(item.huanxinId);

        return result;
    }
}
