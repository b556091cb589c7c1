/*
 * Wrapper that holds a list of NetImage entries under images.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetImageList {

    public List<NetImage> images;

    public NetImageList() {
    }
}
