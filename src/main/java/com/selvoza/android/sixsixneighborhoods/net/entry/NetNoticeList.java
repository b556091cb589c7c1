/*
 * Wrapper that holds notices under freshNews; it is null until set.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetNoticeList {

    public List<NetNotice> freshNews;

    public NetNoticeList() {
    }
}
