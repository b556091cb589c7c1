/*
 * One ranking entry for a user: id, nickname, type, a ratio kept as a string, and images.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetHomeUserTop {

    public String objId = "";
    public String nickName = "";
    public String userType = "";
    public String ratio = "";
    public List<NetImage> images;

    public NetHomeUserTop() {
    }
}
