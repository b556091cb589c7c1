/*
 * Hometown stored as four strings, from country down to county.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetHomeTown {

    public String country = "";
    public String province = "";
    public String city = "";
    public String county = "";

}
