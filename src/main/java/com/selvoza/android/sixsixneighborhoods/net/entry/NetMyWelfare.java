/*
 * A voucher, created empty by default, plus a retailer list.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetMyWelfare {

    public NetVoucher voucher = new NetVoucher();
    public List<NetRetailerList> retailerList;

    public NetMyWelfare() {
    }
}
