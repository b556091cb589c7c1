package com.selvoza.android.sixsixneighborhoods.net.entry;

// 城市列表条目实体类

public class NetCity {

    /**
     * 城市名称首字母
     */
    public String initial = "";

    /**
     * 城市ID
     */
    public String objId = "";

    /**
     * 城市名称
     */
    public String name = "";

    /**
     * 拼音
     */
    public String pinyin = "";

}
