/*
 * Response wrapper with one int field, zero until it is set.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetCommunityNum {
    /**
     * 小区的居民数
     */
    public int number;
}
