/*
 * Notice messages plus an unread count kept as a separate integer.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.ArrayList;

public class NetNeighborNoticeList {

    public ArrayList<NetNeighborNotice> messages;
    public int unReadNum;

    public NetNeighborNoticeList() {
    }
}
