/*
 * Describes one community, including its names, logo, display switch and chat group ids, and
 * passes between components as a Parcelable; NetComment and other entities embed it.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 网络小区对象
 */
public class NetCommunity implements Parcelable {
    /**
     * 该小区ID
     */
    public String objId = "";

    /**
     * 小区地址
     */
    public String communityAddress = "";

    /**
     * 小区名称
     */
    public String communityName = "";

    /**
     * 小区LOGO
     */
    public String communityLogo = "";

    /**
     * 0、隐藏楼号房号 1、不隐藏楼号房号
     */
    public String unitSwitch = "";

    /**
     * 邻里号的小区群组ID
     */
    public String chatGroupId = "";

    public String city = "";

    /**
     * 环信邻居圈id
     */
    public String groupId = "";

    /**
     * NetComment uses this constructor for its default community, so that default has every field
     * set to an empty string.
     */
    public NetCommunity() {

    }

    /**
     * Reads communityLogo before communityAddress and communityName, matching writeToParcel rather
     * than field order; both sides must keep this sequence.
     */
    protected NetCommunity(Parcel in) {
        objId = in.readString();
        communityLogo = in.readString();
        communityAddress = in.readString();
        communityName = in.readString();
        unitSwitch = in.readString();
        chatGroupId = in.readString();
        city = in.readString();
        groupId = in.readString();
    }

    public static final Creator<NetCommunity> CREATOR = new Creator<NetCommunity>() {
        @Override
        public NetCommunity createFromParcel(Parcel in) {
            return new NetCommunity(in);
        }

        @Override
        public NetCommunity[] newArray(int size) {
            return new NetCommunity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Eight strings in a fixed order; a null field is written and read back as null, because
        // writeString and readString both accept null.
        parcel.writeString(objId);
        parcel.writeString(communityLogo);
        parcel.writeString(communityAddress);
        parcel.writeString(communityName);
        parcel.writeString(unitSwitch);
        parcel.writeString(chatGroupId);
        parcel.writeString(city);
        parcel.writeString(groupId);
    }
}
