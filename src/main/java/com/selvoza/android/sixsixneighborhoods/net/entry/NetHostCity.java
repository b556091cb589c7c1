/*
 * Pairs one NetCity named loc with a list of hot cities.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.ArrayList;

public class NetHostCity {
    public NetCity loc;
    public ArrayList<NetCity> hotList;
}
