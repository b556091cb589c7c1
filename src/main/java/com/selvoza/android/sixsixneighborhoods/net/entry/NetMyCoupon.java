/*
 * Coupon record: source, id, card number, name, value and start and end times as strings, with
 * status as an integer.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetMyCoupon {

    public String voucherSource = "";
    public String id = "";
    public int status;
    public String cardNo = "";
    public String voucherName = "";
    public String voucherValue = "";
    public String startTime = "";
    public String endTime = "";

    public NetMyCoupon() {
    }
}
