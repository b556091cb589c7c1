/*
 * Holds a long v alongside a list of TBMainData entries under hobbies.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import com.selvoza.android.sixsixneighborhoods.entry.TBMainData;

import java.util.List;

public class NetMainDateList {


    public long v;
    public List<TBMainData> hobbies;

}
