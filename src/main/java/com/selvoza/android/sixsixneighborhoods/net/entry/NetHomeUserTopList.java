/*
 * Wrapper that holds the user ranking under rankList.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetHomeUserTopList {

    public List<NetHomeUserTop> rankList;

    public NetHomeUserTopList() {
    }
}
