/*
 * LitePal row for one user look option. It is tied to a gender and carries a portrait image URL,
 * and it is read through getters only. The public isSelect flag records its selection state on
 * screen.
 */
package com.selvoza.android.sixsixneighborhoods.entry;

import org.litepal.crud.DataSupport;

/**
 * 主数据: 用户形象(按性别)
 */
public class TBMainDataOfStyle extends DataSupport {
    /**
     * id
     */
    private String objId;

    /**
     * 名称
     */
    private String value;

    /**
     * 性别
     */
    private String gender;

    /**
     * 形象图片
     */
    private String portraitURL;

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

    public String getGender() {
        return gender;
    }

    public String getPortraitURL() {
        return portraitURL;
    }
}
