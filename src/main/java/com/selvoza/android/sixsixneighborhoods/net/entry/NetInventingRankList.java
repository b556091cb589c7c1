/*
 * Wrapper that holds rank entries under rank.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetInventingRankList {

    public List<NetInventingRank> rank;

    public NetInventingRankList() {
    }
}
