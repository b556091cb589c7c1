/*
 * Holds only a reply count string, empty by default.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetNoData {

    public NetNoData() {
    }

    public String replyCountStr = "";
}
