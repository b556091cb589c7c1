/*
 * A voucher card's number and its URL.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetVoucher {
	public String cardNo = "";
	public String cardUrl = "";
}
