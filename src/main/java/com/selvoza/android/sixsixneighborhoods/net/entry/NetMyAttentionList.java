/*
 * A long ts together with a list of NetUsers.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetMyAttentionList {
    public long ts;
    public List<NetUsers> users;
}
