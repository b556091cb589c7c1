/*
 * Tag row that is both a LitePal record and Parcelable, so the same object can be stored and
 * passed between screens. Only objId and value are written to the parcel.
 */
package com.selvoza.android.sixsixneighborhoods.entry;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

/**
 * 主数据: 标签
 */
public class TBMainDataOfTag extends DataSupport implements Parcelable {
    /**
     * 标签id
     */
    private String objId;

    /**
     * 标签名
     */
    private String value;

    /**
     * Public no-argument constructor for plain creation; CREATOR uses the protected Parcel
     * constructor instead.
     */
    public TBMainDataOfTag() {
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    protected TBMainDataOfTag(Parcel in) {
        // Reads in the same order writeToParcel writes. Swapping either side would swap the id and
        // the name on the receiving end.
        this.objId = in.readString();
        this.value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 顺序与 Parcel 构造方法一致
        dest.writeString(this.objId);
        dest.writeString(this.value);
    }

    public static final Creator<TBMainDataOfTag> CREATOR = new Creator<TBMainDataOfTag>() {
        @Override
        public TBMainDataOfTag createFromParcel(Parcel source) {
            // Rebuilds a tag from a parcel written by writeToParcel.
            return new TBMainDataOfTag(source);
        }

        @Override
        public TBMainDataOfTag[] newArray(int size) {
            return new TBMainDataOfTag[size];
        }
    };
}
