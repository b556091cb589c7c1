/*
 * Wraps a status, a message and a NetBabyTreeUser data object, which stays null until set.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

// 宝宝树网络实体

public class NetBabyTreeResult<T> {

    public String status = "";
    public String message = "";
    public NetBabyTreeUser data = null;

}
