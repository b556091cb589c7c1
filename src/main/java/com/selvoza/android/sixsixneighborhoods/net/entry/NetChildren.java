/*
 * Holds a child's gender and birthday as strings, both empty by default.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetChildren {
    public String gender = "";
    public String birthday = "";
}
