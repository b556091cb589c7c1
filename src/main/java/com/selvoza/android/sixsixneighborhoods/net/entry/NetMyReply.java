/*
 * Parcelable reply record: text, author, community, ids, date, target, status, a validity flag and
 * images.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NetMyReply implements Parcelable {

    public String replyDesc = "";
    public String repliedBy = "";
    public String community = "";
    public String objId = "";
    public String dateReplied = "";
    public String replyTo = "";
    public String replyStatus = "";
    public boolean isValid;
    public List<NetImage> images;

    public NetMyReply() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes seven strings, then isValid as a byte, then the images list; the Parcel constructor
     * must read them in exactly this order, since Parcel values carry no names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.replyDesc);
        dest.writeString(this.repliedBy);
        dest.writeString(this.community);
        dest.writeString(this.objId);
        dest.writeString(this.dateReplied);
        dest.writeString(this.replyTo);
        dest.writeString(this.replyStatus);
        dest.writeByte(this.isValid ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.images);
    }

    protected NetMyReply(Parcel in) {
        this.replyDesc = in.readString();
        this.repliedBy = in.readString();
        this.community = in.readString();
        this.objId = in.readString();
        this.dateReplied = in.readString();
        this.replyTo = in.readString();
        this.replyStatus = in.readString();
        // Any nonzero byte reads as true, mirroring the 1 or 0 written above.
        this.isValid = in.readByte() != 0;
        // A null images list written out comes back as null, not as an empty list.
        this.images = in.createTypedArrayList(NetImage.CREATOR);
    }

    /**
     * Lets the framework rebuild replies through the protected constructor.
     */
    public static final Creator<NetMyReply> CREATOR = new Creator<NetMyReply>() {
        @Override
        public NetMyReply createFromParcel(Parcel source) {
            return new NetMyReply(source);
        }

        @Override
        public NetMyReply[] newArray(int size) {
            return new NetMyReply[size];
        }
    };
}
