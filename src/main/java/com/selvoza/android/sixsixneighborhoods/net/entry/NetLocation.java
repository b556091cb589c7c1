/*
 * Latitude and longitude pair; NetGoodsItem parcels it as a two-double array.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetLocation {
    public double latitude;
    public double longitude;
}
