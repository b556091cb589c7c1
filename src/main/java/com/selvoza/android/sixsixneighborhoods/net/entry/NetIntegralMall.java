/*
 * Mall product record with a numeric id and price; times, images, stock level, description and
 * status are kept as strings.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

/**
 * 积分商城
 */
public class NetIntegralMall {
    public int id;
    public String createTime="";
    public String images="";
    public String inventoryLevel="";
    public String productDesc="";
    public String productName="";
    public int price;
    public String status="";
    public String updateTime="";
}
