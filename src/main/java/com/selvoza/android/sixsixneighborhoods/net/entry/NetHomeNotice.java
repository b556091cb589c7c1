/*
 * Home notice record made of an id, an image URL, text and a creation date, all strings that
 * default to empty.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetHomeNotice {

    public String objId = "";
    public String imageURL = "";
    public String desc = "";
    public String title = "";
    public String dateCreated = "";

    public NetHomeNotice() {
    }
}
