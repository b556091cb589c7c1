/*
 * Reports a selected hometown as a NetUserHomeTown through onSelect.
 */
package com.selvoza.android.sixsixneighborhoods.callback;

import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserHomeTown;

public interface SSProvinceCityCallback {

    void onSelect(NetUserHomeTown hometown);
}
