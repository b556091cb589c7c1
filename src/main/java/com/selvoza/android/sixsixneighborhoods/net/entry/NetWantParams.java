/*
 * Request parameters made of a map id string and an int type.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetWantParams {

    public String mapId = "";
    public int type;
}
