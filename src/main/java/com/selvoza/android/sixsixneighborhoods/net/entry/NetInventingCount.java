/*
 * Holds an integer count and a score kept as a string.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetInventingCount {

    public int count;
    public String score = "";

    public NetInventingCount() {
    }
}
