/*
 * Parcelable image reference with an id, a URL and a validity flag; toString shows only the URL.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NetImage implements Parcelable {

    public String objId = "";
    public String imageURL = "";
    public boolean isValid;

    /**
     * Leaves out objId and isValid, so a URL of a.png prints as NetImage{imageURL='a.png'}.
     */
    @Override
    public String toString() {
        return "NetImage{" +
                "imageURL='" + imageURL + '\'' +
                '}';
    }

    public NetImage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes objId, then imageURL, then isValid as one byte (1 or 0); the Parcel constructor reads
     * them in this same order and treats any nonzero byte as true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.objId);
        dest.writeString(this.imageURL);
        dest.writeByte(this.isValid ? (byte) 1 : (byte) 0);
    }

    protected NetImage(Parcel in) {
        this.objId = in.readString();
        this.imageURL = in.readString();
        this.isValid = in.readByte() != 0;
    }

    public static final Creator<NetImage> CREATOR = new Creator<NetImage>() {
        @Override
        public NetImage createFromParcel(Parcel source) {
            return new NetImage(source);
        }

        @Override
        public NetImage[] newArray(int size) {
            return new NetImage[size];
        }
    };
}
