/*
 * User hobby entry, an id and a value, parcelled as two strings; CREATOR rebuilds it through the
 * protected Parcel constructor.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户爱好
 */
public class NetHobby implements Parcelable {

    public String objId = "";
    public String value = "";

    public NetHobby() {
    }

    /**
     * Reads the strings back in write order; swapping the two reads would silently put the id into
     * value and the value into objId.
     */
    protected NetHobby(Parcel in) {
        this.objId = in.readString();
        this.value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 顺序与 Parcel 构造方法一致: objId, value
        dest.writeString(this.objId);
        dest.writeString(this.value);
    }

    public static final Creator<NetHobby> CREATOR = new Creator<NetHobby>() {
        @Override
        public NetHobby createFromParcel(Parcel source) {
            return new NetHobby(source);
        }

        @Override
        public NetHobby[] newArray(int size) {
            return new NetHobby[size];
        }
    };
}
