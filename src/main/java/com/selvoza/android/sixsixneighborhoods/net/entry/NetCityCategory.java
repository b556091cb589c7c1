package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.ArrayList;

// 按首字母分组的城市列表封装

public class NetCityCategory {

    /**
     * 分组的首字母
     */
    public String initial = "";

    /**
     * 该首字母下的城市列表
     */
    public ArrayList<NetCity> list = new ArrayList<NetCity>();

}
