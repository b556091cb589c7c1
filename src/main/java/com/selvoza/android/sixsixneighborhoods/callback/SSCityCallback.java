/*
 * Delivers a selected NetCityItem to the implementer through onSelect.
 */
package com.selvoza.android.sixsixneighborhoods.callback;

import com.selvoza.android.sixsixneighborhoods.net.entry.NetCityItem;

public interface SSCityCallback {

    void onSelect(NetCityItem city);
}
