/*
 * Wrapper that holds coupons under voucherList; it is null until set.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetMyCouponList {

    public List<NetMyCoupon> voucherList ;

    public NetMyCouponList() {
    }
}
