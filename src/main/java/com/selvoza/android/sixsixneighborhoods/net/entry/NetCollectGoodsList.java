/*
 * Holds one page of collected goods items plus the ts paging value.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.ArrayList;

public class NetCollectGoodsList {
    /**
     * 获取所有商品对象
     */
    public ArrayList<NetCollectGoodsItem> list;

    /**
     * 分页过滤条件
     */
    public long ts;


}
