/*
 * Holds the values for one product exchange: points, product id, quantity, and the user's name,
 * phone and room.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetExchangeGoods {
    /**
     * 该商品的积分数
     */
    public String currentValue="";

    /**
     * 交换该商品用户的房号
     */
    public int roomNumber;

    /**
     * 商品ID
     */
    public String productId="";

    public String mobile="";
    public String roomUnit="";
    public String userName="";
    public int exchangeNum;

}
