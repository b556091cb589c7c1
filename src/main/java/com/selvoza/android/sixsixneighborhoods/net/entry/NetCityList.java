/*
 * Holds a versioned city list and groups it for display by first letter.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import com.torsano.lib.core.utils.ExIs;

import java.util.ArrayList;

// 获取城市列表网络实体

public class NetCityList {

    /**
     * 版本号
     */
    public int v;

    /**
     * 城市列表所有对象
     */
    public ArrayList<NetCity> list;

    // 将相邻且首字母相同的城市分为一组

    public ArrayList<NetCityCategory> getCategories(){

        ArrayList<NetCityCategory> categories = new ArrayList<NetCityCategory>();

        // When ExIs reports the list empty, an empty result is returned rather than null.
        if (!ExIs.getInstance().isEmpty(list)){

            NetCityCategory category = new NetCityCategory();

            category.initial = list.get(0).initial;

            categories.add(category);

            for (NetCity city : list){

                // Only consecutive cities are merged: initials A, A, B, A give three groups, A
                // with two cities, B with one, then A with one.
                if (category.initial.equals(city.initial)){

                    category.list.add(city);

                } else {

                    category = new NetCityCategory();

                    category.initial = city.initial;

                    category.list.add(city);

                    categories.add(category);
                }

            }
        }

        return categories;
    }

}
