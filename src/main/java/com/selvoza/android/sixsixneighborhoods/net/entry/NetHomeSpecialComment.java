/*
 * Parcelable comment on a home special topic, holding its author, text, date, a user list and
 * images.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NetHomeSpecialComment implements Parcelable {

    public NetCreateUser commentedBy = new NetCreateUser();
    public String objId = "";
    public String commentDesc = "";
    public String commentedDate = "";
    public List<NetCreateUser> uList;
    public List<NetImage> images;
    /**
     * This field is neither written to nor read from the parcel, so a copy rebuilt from a Parcel
     * always gets the empty default.
     */
    public String toastMessage="";

    public NetHomeSpecialComment() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is author, id, description, date, user list, then images, and it must match
     * the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.commentedBy, 0);
        dest.writeString(this.objId);
        dest.writeString(this.commentDesc);
        dest.writeString(this.commentedDate);
        dest.writeTypedList(this.uList);
        dest.writeTypedList(this.images);
    }

    protected NetHomeSpecialComment(Parcel in) {
        // This read replaces the field's default instance, so an author written out as null comes
        // back null.
        this.commentedBy = in.readParcelable(NetCreateUser.class.getClassLoader());
        this.objId = in.readString();
        this.commentDesc = in.readString();
        this.commentedDate = in.readString();
        this.uList = in.createTypedArrayList(NetCreateUser.CREATOR);
        this.images = in.createTypedArrayList(NetImage.CREATOR);
    }

    /**
     * Entry point the framework uses to call the protected constructor.
     */
    public static final Creator<NetHomeSpecialComment> CREATOR = new Creator<NetHomeSpecialComment>() {
        @Override
        public NetHomeSpecialComment createFromParcel(Parcel source) {
            return new NetHomeSpecialComment(source);
        }

        @Override
        public NetHomeSpecialComment[] newArray(int size) {
            return new NetHomeSpecialComment[size];
        }
    };
}
