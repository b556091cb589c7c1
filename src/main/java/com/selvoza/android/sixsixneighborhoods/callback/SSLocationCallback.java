/*
 * Abstract listener that is handed an SSLocation through onLocation.
 */
package com.selvoza.android.sixsixneighborhoods.callback;

import com.selvoza.android.sixsixneighborhoods.entry.SSLocation;

/**
 * 定位回调
 */
public abstract class SSLocationCallback {

    public abstract void onLocation(SSLocation mLocationInfo);
}
