/*
 * Wrapper whose data field holds the home special topics.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetHomeSpecialList {

    public List<NetHomeSpecial> data;

    public NetHomeSpecialList() {
    }
}
