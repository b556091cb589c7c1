/*
 * Pairs one collected goods entry's own id and date with the goods details and a detail URL.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetCollectGoodsItem {
    /**
     * 用于删除这个商品
     */
    public String objId = "";

    /**
     * 创建时间
     */
    public String dateCreated = "";

    /**
     * 该商品详情
     */
    public NetCollectGoods goods;
    public String detailUrl = "";
}
