/*
 * Holds a long v alongside TBMainDataOfTag entries under tags.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import com.selvoza.android.sixsixneighborhoods.entry.TBMainDataOfTag;

import java.util.List;

public class NetMainDateOfTagList {


    public long v;
    public List<TBMainDataOfTag> tags;
}
