/*
 * Reports a selected NetUserPortrait to the implementer through onSelect.
 */
package com.selvoza.android.sixsixneighborhoods.callback;

import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserPortrait;

public interface SSMyCategoryCallback {

    void onSelect(NetUserPortrait portrait);
}
