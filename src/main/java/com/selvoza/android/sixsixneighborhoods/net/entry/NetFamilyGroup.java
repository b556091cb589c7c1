/*
 * Wraps only a family group's objId, empty until set.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetFamilyGroup {
    public String objId = "";
}
