/*
 * A portrait option with id, image URL, value, gender and a selection flag; all five fields are
 * parcelled and read back in the same order.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NetUserPortrait implements Parcelable {
	public String objId = "";
	public String portraitURL = "";
	public String value = "";
	public String gender = "";
	public boolean isSelect;

	public NetUserPortrait() {
	}

	protected NetUserPortrait(Parcel in) {
		objId = in.readString();
		portraitURL = in.readString();
		value = in.readString();
		gender = in.readString();
		// isSelect is stored as one byte, 1 for true and 0 for false.
		isSelect = in.readByte()!=0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(objId);
		dest.writeString(portraitURL);
		dest.writeString(value);
		dest.writeString(gender);
		dest.writeByte((byte) (isSelect?1:0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<NetUserPortrait> CREATOR = new Creator<NetUserPortrait>() {
		@Override
		public NetUserPortrait createFromParcel(Parcel in) {
			return new NetUserPortrait(in);
		}

		@Override
		public NetUserPortrait[] newArray(int size) {
			return new NetUserPortrait[size];
		}
	};
}
