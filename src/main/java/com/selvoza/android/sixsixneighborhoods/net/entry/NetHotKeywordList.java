/*
 * Wrapper whose data field is a plain list of keyword strings.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetHotKeywordList {

    public List<String> data;

    public NetHotKeywordList() {
    }
}
