/*
 * Holds a single version string, which stays empty until it is set.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetHtmlVersion {

    public String version = "";

    public NetHtmlVersion() {
    }
}
