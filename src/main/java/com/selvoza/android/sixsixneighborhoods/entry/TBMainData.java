/*
 * LitePal row for one hobby option with an id and a label; the public isSelect flag holds its
 * selection state on screen.
 */
package com.selvoza.android.sixsixneighborhoods.entry;

import org.litepal.crud.DataSupport;

/**
 * 主数据: 兴趣爱好
 */
public class TBMainData extends DataSupport {
    /**
     * id
     */
    private String objId;

    /**
     * 名称
     */
    private String value;

    /**
     * 界面选中状态
     */
    public boolean isSelect;

    public String getObjId() {
        return objId;
    }

    public String getValue() {
        return value;
    }
}
