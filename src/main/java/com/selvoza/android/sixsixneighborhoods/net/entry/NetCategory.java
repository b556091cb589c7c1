/*
 * Market category entry that can be passed between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel read and write the same three fields in the same order, and
 * CREATOR is how the framework rebuilds instances.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 集市商品分类; type 为二手/商家等类型
 */
public class NetCategory implements Parcelable {

    public String objId = "";
    public String name = "";
    public int type;

    public NetCategory() {
    }

    /**
     * Must read in exactly the order writeToParcel writes, so adding or moving a field means
     * changing both methods.
     */
    protected NetCategory(Parcel in) {
        this.objId = in.readString();
        this.name = in.readString();
        this.type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 顺序与 Parcel 构造方法一致: objId, name, type
        dest.writeString(this.objId);
        dest.writeString(this.name);
        dest.writeInt(this.type);
    }

    public static final Creator<NetCategory> CREATOR = new Creator<NetCategory>() {
        @Override
        public NetCategory createFromParcel(Parcel source) {
            return new NetCategory(source);
        }

        @Override
        public NetCategory[] newArray(int size) {
            return new NetCategory[size];
        }
    };
}
