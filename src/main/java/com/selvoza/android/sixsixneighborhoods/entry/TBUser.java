/*
 * LitePal row for the signed-in user. It holds the id, nickname, login type and, in content, the
 * user info JSON in encrypted form. The setters fill a row to save, and the getters read nickname,
 * login type and content back; objId has only a setter here.
 */
package com.selvoza.android.sixsixneighborhoods.entry;

import org.litepal.crud.DataSupport;

/**
 * 数据库保存的登录用户(只保留一行)
 */
public class TBUser extends DataSupport {
    /**
     * 用户id
     */
    private String objId;

    /**
     * 昵称
     */
    private String nickName;

    /**
     * 登录方式
     */
    private int loginType;

    /**
     * 加密后的用户信息JSON(NetUserInfo)
     */
    private String content;

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
