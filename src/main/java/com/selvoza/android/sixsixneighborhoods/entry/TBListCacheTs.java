/*
 * LitePal table row, one per list category and signal. It holds the timestamp of the newest cached
 * item and the cache group that the row belongs to, and the data moves through the accessors
 * below.
 */
package com.selvoza.android.sixsixneighborhoods.entry;

import org.litepal.crud.DataSupport;

/**
 * 列表缓存的时间戳标记: 每个列表分类一行, 按 signal(MD5(communityId+uid)) 区分
 */
public class TBListCacheTs extends DataSupport {
    /**
     * 列表分类
     */
    private String category;

    /**
     * 最新一条的时间戳
     */
    private long ts;

    /**
     * 用户和小区的标识
     */
    private String signal;

    /**
     * 缓存组 list_sign_NNNN
     */
    private String keyGroup;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * ts is 0 on a new row until a value is set.
     */
    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }

    public String getKeyGroup() {
        return keyGroup;
    }

    public void setKeyGroup(String keyGroup) {
        this.keyGroup = keyGroup;
    }
}
