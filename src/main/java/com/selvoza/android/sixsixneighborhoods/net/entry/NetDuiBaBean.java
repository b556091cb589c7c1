/*
 * Wraps one data string from a response, empty by default.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetDuiBaBean {
    public String data="";
}
