/*
 * Three integer counts plus a list of NetInventingGiftUsers entries.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetInventingGift {

    public int rCount;
    public int totalCount;
    public int vCount;
    public List<NetInventingGiftUsers> users;

    public NetInventingGift() {
    }
}
