/*
 * Reports a tag selection as an isCancle flag plus a list of TBMainDataOfTag.
 */
package com.selvoza.android.sixsixneighborhoods.callback;

import com.selvoza.android.sixsixneighborhoods.entry.TBMainDataOfTag;

import java.util.ArrayList;

public interface SSTagSelectCallback {

    void onSelect(boolean isCancle, ArrayList<TBMainDataOfTag> list);
}
