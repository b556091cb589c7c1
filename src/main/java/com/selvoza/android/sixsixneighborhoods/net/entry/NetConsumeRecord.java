/*
 * Holds one product exchange record: user, product, price, quantity, contact, address, status, and
 * create and update times as strings.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetConsumeRecord {
    public String updateTime = "";
    public String createTime = "";
    public String userId = "";
    public int productId;
    public String productName = "";
    public String images = "";
    public int productPrice;
    public String mobilePhone = "";
    public String userName = "";
    public int exchangeNum;
    public String address = "";
    public int status;
}
