/*
 * Wraps the partakeNum string returned after joining an activity, empty by default.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

// 参与活动结果实体

public class NetActivityJoinResult {

    public String partakeNum = "";

}
