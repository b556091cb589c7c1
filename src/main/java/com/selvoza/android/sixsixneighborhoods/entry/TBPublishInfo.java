/*
 * LitePal row that holds one draft as JSON text, keyed by a hash of user and community and by the
 * draft's md5, with its save time in milliseconds. id comes from the database and has only a
 * getter.
 */
package com.selvoza.android.sixsixneighborhoods.entry;

import org.litepal.crud.DataSupport;

/**
 * 草稿箱: 每个草稿一行, 按 userId(MD5(uid+communityId)) 和 md5 区分
 */
public class TBPublishInfo extends DataSupport {
    /**
     * id
     */
    private long id;

    /**
     * 用户标识 MD5(uid+communityId)
     */
    private String userId;

    /**
     * 草稿JSON(NetPublishInfo)
     */
    private String publishInfo;

    /**
     * 保存时间(毫秒)
     */
    private long ts;

    /**
     * 草稿标识
     */
    private String md5;

    public long getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPublishInfo() {
        return publishInfo;
    }

    public void setPublishInfo(String publishInfo) {
        this.publishInfo = publishInfo;
    }

    /**
     * ts is only written here; setting it on each save records when the draft was last stored.
     */
    public void setTs(long ts) {
        this.ts = ts;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
