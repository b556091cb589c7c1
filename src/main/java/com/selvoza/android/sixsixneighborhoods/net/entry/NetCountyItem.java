package com.selvoza.android.sixsixneighborhoods.net.entry;

// 区域封装实体类

public class NetCountyItem {

    /**
     * 区域id
     */
    public String objId;

    /**
     * 区域名字
     */
    public String name;

    /** 是否选中 */

    public boolean isSelect;

    /** 区域类型 */

    public String type;
}
