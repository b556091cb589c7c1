/*
 * Image record whose id is a boxed Long, so the id can be null.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetMyImage {
    public Long id;
    public String objId = "";
    public String imageURL = "";
    public boolean isBackgroundImage;

    public NetMyImage() {
    }
}
