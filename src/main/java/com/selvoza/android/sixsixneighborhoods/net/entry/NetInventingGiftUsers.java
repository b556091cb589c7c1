/*
 * A user's id, authentication flag and images, as listed inside NetInventingGift.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetInventingGiftUsers {

    public boolean authenticationStatus;
    public String objId = "";
    public List<NetImage> images;

    public NetInventingGiftUsers() {
    }
}
