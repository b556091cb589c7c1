/*
 * Carries share data (title, description, image, prize text, link, invitation code and an int
 * value) and can be passed between Android components as a Parcelable. The Parcel constructor
 * reads the fields in exactly the order that writeToParcel writes them.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NetObjBean implements Parcelable {

	/**
	 * The no-arg constructor leaves every string at its empty default and value at 0.
	 */
	public NetObjBean() {
	}

	public String title = "";
	public String desc = "";
	public String image = "";
	public String prize = "";
	public String url = "";
	public String invitationCode = "";

	public int value;

	/**
	 * Field initializers run first, then each read overwrites them. A field added to one method
	 * must be added at the same position in the other, or every later read is shifted.
	 */
	protected NetObjBean(Parcel in) {
		title = in.readString();
		desc = in.readString();
		image = in.readString();
		prize = in.readString();
		url = in.readString();
		invitationCode = in.readString();
		value = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(desc);
		dest.writeString(image);
		dest.writeString(prize);
		dest.writeString(url);
		dest.writeString(invitationCode);
		dest.writeInt(value);
	}

	/**
	 * Android looks up this static field by name to rebuild instances. newArray only allocates an
	 * empty array of the given size.
	 */
	public static final Creator<NetObjBean> CREATOR = new Creator<NetObjBean>() {
		@Override
		public NetObjBean createFromParcel(Parcel in) {
			return new NetObjBean(in);
		}

		@Override
		public NetObjBean[] newArray(int size) {
			return new NetObjBean[size];
		}
	};
}
