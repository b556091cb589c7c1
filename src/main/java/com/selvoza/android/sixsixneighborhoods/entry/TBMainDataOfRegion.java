/*
 * LitePal row for one region in a hierarchy. parentId names the enclosing region's objId, and type
 * gives the level, such as province. Only the id, name and parent have getters.
 */
package com.selvoza.android.sixsixneighborhoods.entry;

import org.litepal.crud.DataSupport;

/**
 * 主数据: 省市区域
 */
public class TBMainDataOfRegion extends DataSupport {
    /**
     * 区域id
     */
    private String objId;

    /**
     * 名称
     */
    private String name;

    /**
     * 上级区域id
     */
    private String parentId;

    /**
     * 类型(province等)
     */
    private String type;

    public String getObjId() {
        return objId;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }
}
