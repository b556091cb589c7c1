/*
 * Hometown entry holding a province and a city, each a name and an id, flattened into four parcel
 * strings. Writing and reading use the same order, so a parcelled instance comes back with both
 * locations filled.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 家乡: 省和市, 两者在新建后都不为null
 */
public class NetUserHomeTown implements Parcelable {

    public Location province = new Location();
    public Location city = new Location();

    public NetUserHomeTown() {
    }

    /**
     * 区域(省或市)
     */
    public static class Location {
        public String name = "";
        public String objId = "";

        public Location() {
        }
    }

    /**
     * Fills the Location objects created by the field initializers, which run before this body, so
     * no null check is needed here.
     */
    protected NetUserHomeTown(Parcel in) {
        // 顺序: province.name, province.objId, city.name, city.objId
        this.province.name = in.readString();
        this.province.objId = in.readString();
        this.city.name = in.readString();
        this.city.objId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are public and can be set to null from outside; a null location is written as
        // a fresh one with its default name and id, which keeps the four-string layout the reader
        // expects.
        Location p = province == null ? new Location() : province;
        Location c = city == null ? new Location() : city;
        dest.writeString(p.name);
        dest.writeString(p.objId);
        dest.writeString(c.name);
        dest.writeString(c.objId);
    }

    public static final Creator<NetUserHomeTown> CREATOR = new Creator<NetUserHomeTown>() {
        @Override
        public NetUserHomeTown createFromParcel(Parcel source) {
            return new NetUserHomeTown(source);
        }

        @Override
        public NetUserHomeTown[] newArray(int size) {
            return new NetUserHomeTown[size];
        }
    };
}
