package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

// 城市列表信息

public class NetCityLists {

    /** 城市列表 */

    public List<NetCityItem> cityList;

}
