/*
 * Holds a picked location: address text, two coordinates, and province, city and area names.
 */
package com.selvoza.android.sixsixneighborhoods.entry;

public class SSLocation {
    public String address = "";
    public double x;
    public double y;
    /**
     * 省、市、区
     */
    public String province = "";
    public String city = "";
    public String area = "";

    @Override
    public String toString() {
        // Prints y labelled as latitude and x labelled as longitude.
        return "lat:" + y + ";lng:" + x + ";address:" + address + ";province:" + province + ";city;" + city + "area:"
                + area;
    }
}
