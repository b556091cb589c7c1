/*
 * Parcelable pair of group message text and community id, written and read back as two strings in
 * the same order.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NetGroupInvite implements Parcelable {

    public String groupMsg = "";
    public String groupCommunityId = "";

    public NetGroupInvite() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must mirror the Parcel constructor, groupMsg first and then groupCommunityId;
     * swapping either side would swap the two values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupMsg);
        dest.writeString(this.groupCommunityId);
    }

    protected NetGroupInvite(Parcel in) {
        this.groupMsg = in.readString();
        this.groupCommunityId = in.readString();
    }

    /**
     * Lets the framework rebuild instances through the protected constructor.
     */
    public static final Parcelable.Creator<NetGroupInvite> CREATOR = new Parcelable.Creator<NetGroupInvite>() {
        @Override
        public NetGroupInvite createFromParcel(Parcel source) {
            return new NetGroupInvite(source);
        }

        @Override
        public NetGroupInvite[] newArray(int size) {
            return new NetGroupInvite[size];
        }
    };
}
