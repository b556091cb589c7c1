package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.ArrayList;

/**
 * 交换列表GoodsEXNet
 */
public class NetCollectGoods {
    /**
     * 该商品ID
     */
    public String objId = "";

    /**
     * 图片
     */
    public ArrayList<NetImage> images;

    /**
     * 创建商品人
     */
    public NetCreateUser createdBy;

    /**
     * 商品原价
     */
    public int originalPrice;

    /**
     * 商品交换价钱
     */
    public int presentPrice;

    /**
     * 商品交易状态
     */
    public int dealStatus;

    /**
     * 商品名称
     */
    public String title = "";

    /**
     * 出售或求租
     */
    public int type;

    /**
     * 该商品创建时间
     */
    public String dateCreated = "";
}
