/*
 * Reports a selected NetCategory to the implementer through onSelected.
 */
package com.selvoza.android.sixsixneighborhoods.callback;

import com.selvoza.android.sixsixneighborhoods.net.entry.NetCategory;

public interface SSMarketCategoryCallback {

    void onSelected(NetCategory category);
}
