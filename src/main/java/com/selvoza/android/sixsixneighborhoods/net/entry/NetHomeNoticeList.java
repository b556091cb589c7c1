/*
 * Wrapper whose data field holds the home notices; it starts null.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetHomeNoticeList {

    public List<NetHomeNotice> data;

    public NetHomeNoticeList() {
    }
}
