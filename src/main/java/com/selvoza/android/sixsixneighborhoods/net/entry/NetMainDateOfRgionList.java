/*
 * Holds a long v alongside TBMainDataOfRegion entries under regions.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import com.selvoza.android.sixsixneighborhoods.entry.TBMainDataOfRegion;

import java.util.List;

public class NetMainDateOfRgionList {


    public long v;
    public List<TBMainDataOfRegion> regions;
}
