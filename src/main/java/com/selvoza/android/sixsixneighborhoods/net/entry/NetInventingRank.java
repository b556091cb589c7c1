/*
 * One rank entry: a user id, an integer count, a nickname, a community object created empty by
 * default, and images.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetInventingRank {

    public String objId = "";
    public int count;
    public String nickName = "";
    public NetCommunity community = new NetCommunity();
    public List<NetImage> images;

    public NetInventingRank() {
    }
}
