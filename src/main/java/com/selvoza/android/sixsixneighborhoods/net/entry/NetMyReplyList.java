/*
 * A long ts together with a list of reply items.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetMyReplyList {

    public long ts;
    public List<NetMyReplyItem> list;

    public NetMyReplyList() {
    }
}
