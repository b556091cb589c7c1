/*
 * Pairs the user's own community with a list of nearby communities and moves both through a
 * Parcel.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NetAroundCommunityList implements Parcelable {
    public NetAroundCommunityInfo community = new NetAroundCommunityInfo();//本小区
    public ArrayList<NetAroundCommunityInfo> aroundList;//周边小区

    public NetAroundCommunityList() {

    }

    /**
     * Reads community first, then aroundList, mirroring writeToParcel; aroundList is rebuilt as a
     * new ArrayList through NetAroundCommunityInfo.CREATOR.
     */
    protected NetAroundCommunityList(Parcel in) {
        community = in.readParcelable(NetAroundCommunityInfo.class.getClassLoader());
        aroundList = in.createTypedArrayList(NetAroundCommunityInfo.CREATOR);
    }

    public static final Creator<NetAroundCommunityList> CREATOR = new Creator<NetAroundCommunityList>() {
        @Override
        public NetAroundCommunityList createFromParcel(Parcel in) {
            return new NetAroundCommunityList(in);
        }

        @Override
        public NetAroundCommunityList[] newArray(int size) {
            return new NetAroundCommunityList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // community is written with its class name so readParcelable can recreate it, while
        // aroundList is written as a typed list without per-item class names.
        parcel.writeParcelable(community, 0);
        parcel.writeTypedList(aroundList);
    }
}
