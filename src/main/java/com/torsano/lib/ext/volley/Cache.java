/*
 * Contract for a keyed store of response bodies plus their HTTP metadata. Entry tracks two
 * deadlines as epoch milliseconds: a soft one that signals a refresh is due, and a hard one after
 * which the data is expired.
 */
package com.torsano.lib.ext.volley;

import java.util.Collections;
import java.util.Map;

/**
 * (硬盘/内存)缓存接口
 */
public interface Cache {
    /**
     * 根据key值,获得缓存值
     */
    public Entry get(String key);

    /**
     * 将缓存值放到缓存中,作为key值存入.
     *
     * @param key  Key
     * @param entry 缓存数据
     */
    public void put(String key, Cache.Entry entry);

    /**
     * 初始化缓存
     */
    public void initialize();

    /**
     * 使key值对应的缓存失效
     */
    public void invalidate(String key, boolean fullExpire);

    /**
     * 删除key值对应的缓存
     */
    public void remove(String key);

    /**
     * 清空所有缓存.
     */
    public void clear();

    /**
     * 缓存实体
     */
    public static class Entry {
        /** 缓存数据 */
        public byte[] data;

        /** etag */
        public String etag;

        /** 服务器时间的毫秒 */
        public long serverDate;

        /** 软过期时间 */
        public long softTtl;

        /** 硬过期 */
        public long ttl;

        /** 响应头 */
        public Map<String, String> responseHeaders = Collections.emptyMap();

        /**************************************************************************************
         * 是否过期
		 *
		 * @return 是否过期
		 **************************************************************************************/
        public boolean isExpired() {
            // The comparison is strict, so an entry whose ttl equals the current time is not yet
            // expired.
            return this.ttl < System.currentTimeMillis();
        }

        /**************************************************************************************
         * 是否需要刷新
         *
         * @return 是否需要刷新
         **************************************************************************************/
        public boolean refreshNeeded() {
            // If softTtl is earlier than ttl, an entry between the two times is not expired but
            // still reports that a refresh is needed.
            return this.softTtl < System.currentTimeMillis();
        }
    }
}
