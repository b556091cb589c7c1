/*
 * Delivers a selected city and a county together in a single onSelect call.
 */
package com.selvoza.android.sixsixneighborhoods.callback;

import com.selvoza.android.sixsixneighborhoods.net.entry.NetCityItem;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCountyItem;

public interface SSCityCountyCallback {

    void onSelect(NetCityItem city, NetCountyItem county);
}
