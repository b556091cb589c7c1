/*
 * Integer status plus a message string, with the message empty by default.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetImageResult {

    public int status;
    public String message = "";

    public NetImageResult() {
    }
}
