/*
 * Carries one goods listing and lets Android pass it between components as a Parcelable.
 * writeToParcel and the Parcel constructor walk the same fields in the same order, so each value
 * written by one is read back by position in the other. CREATOR is how the framework reaches that
 * constructor. The location is flattened to a two-double array and rebuilt on read.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NetGoodsItem implements Parcelable {
    public boolean isPublishNow;
    public String replyCount;
    public String collectionNum;
    public String browner;
    public String objId = "";
    public String createdBy = "";
    public String community = "";
    public String title = "";
    public String desc = "";
    public String releaseDate = "";
    public int type;
    public int dealStatus;
    public int originalPrice;
    public int presentPrice;
    public String detailUrl = "";
    public ArrayList<NetImage> images;
    public NetLocation location;
    public NetCategory category;
    public int itemType=1;


    public NetGoodsItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the Parcel constructor field by field, because Parcel values
     * carry no names; inserting, removing or reordering one write shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isPublishNow ? (byte) 1 : (byte) 0);
        dest.writeString(this.replyCount);
        dest.writeString(this.collectionNum);
        dest.writeString(this.browner);
        dest.writeString(this.objId);
        dest.writeString(this.createdBy);
        dest.writeString(this.community);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.releaseDate);
        dest.writeInt(this.type);
        dest.writeInt(this.dealStatus);
        dest.writeInt(this.originalPrice);
        dest.writeInt(this.presentPrice);
        dest.writeString(this.detailUrl);
        // Writes a length-prefixed list of NetImage records; a null list is written as a null
        // marker and comes back as null.
        dest.writeTypedList(this.images);
        // NetLocation is not itself Parcelable, so only latitude then longitude go out as a double
        // array, or a null array when location is null.
        dest.writeDoubleArray(this.location == null ? null : new double[]{this.location.latitude, this.location.longitude});
        dest.writeParcelable(this.category, 0);
        dest.writeInt(this.itemType);
    }

    protected NetGoodsItem(Parcel in) {
        this.isPublishNow = in.readByte() != 0;
        this.replyCount = in.readString();
        this.collectionNum = in.readString();
        this.browner = in.readString();
        this.objId = in.readString();
        this.createdBy = in.readString();
        this.community = in.readString();
        this.title = in.readString();
        this.desc = in.readString();
        this.releaseDate = in.readString();
        this.type = in.readInt();
        this.dealStatus = in.readInt();
        this.originalPrice = in.readInt();
        this.presentPrice = in.readInt();
        this.detailUrl = in.readString();
        this.images = in.createTypedArrayList(NetImage.CREATOR);
        // A null array means no location was written, so location stays null; otherwise index 0 is
        // latitude and index 1 is longitude, so {1.5, 2.5} becomes latitude 1.5 and longitude 2.5.
        double[] latLng = in.createDoubleArray();
        if (latLng != null) {
            this.location = new NetLocation();
            this.location.latitude = latLng[0];
            this.location.longitude = latLng[1];
        }
        // Passes NetCategory's class loader so the parcelled category can be instantiated.
        this.category = in.readParcelable(NetCategory.class.getClassLoader());
        this.itemType = in.readInt();
    }

    public static final Parcelable.Creator<NetGoodsItem> CREATOR = new Parcelable.Creator<NetGoodsItem>() {
        @Override
        public NetGoodsItem createFromParcel(Parcel source) {
            return new NetGoodsItem(source);
        }

        @Override
        public NetGoodsItem[] newArray(int size) {
            return new NetGoodsItem[size];
        }
    };
}
