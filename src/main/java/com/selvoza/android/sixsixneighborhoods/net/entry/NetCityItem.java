package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.ArrayList;

// 选区域城市封装对象

public class NetCityItem {

    // 是否选中

    public boolean isSelect ;

    // 城市名称

    public String name = "";

    // 城市id

    public String cityId = "";

    // 区域列表

    public ArrayList<NetCountyItem> countyList;

}
