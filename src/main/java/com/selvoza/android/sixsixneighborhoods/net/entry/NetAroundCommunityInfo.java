/*
 * Describes one nearby community with id, name, member count and distance, and passes between
 * components as a Parcelable. Equality and hashing look only at id, so collections treat entries
 * with the same id as one item.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NetAroundCommunityInfo implements Parcelable {
    public String id = "";//小区id
    public String name = "";//小区名称
    public int num = 0;//小区人数
    public String distance = "";//小区距离

    public NetAroundCommunityInfo() {

    }

    protected NetAroundCommunityInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        num = in.readInt();
        distance = in.readString();
    }

    public static final Creator<NetAroundCommunityInfo> CREATOR = new Creator<NetAroundCommunityInfo>() {
        @Override
        public NetAroundCommunityInfo createFromParcel(Parcel in) {
            return new NetAroundCommunityInfo(in);
        }

        @Override
        public NetAroundCommunityInfo[] newArray(int size) {
            return new NetAroundCommunityInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NetAroundCommunityInfo community = (NetAroundCommunityInfo) o;

        return (id != null ? id.equals(community.id) : community.id == null);

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeInt(num);
        parcel.writeString(distance);
    }
}
