/*
 * Holds a long v alongside TBMainDataOfStyle entries under portraits.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import com.selvoza.android.sixsixneighborhoods.entry.TBMainDataOfStyle;

import java.util.List;

public class NetMainDateOfStyleList {


    public long v;
    public List<TBMainDataOfStyle> portraits;
}
