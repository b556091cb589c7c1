/*
 * An id, category and value triple that can be passed between Android components through a Parcel.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NetTag implements Parcelable {
	public String objId = "";
	public String category = "";
	public String value = "";

	public NetTag() {
	}

	/**
	 * Reads objId, category, value in exactly the order writeToParcel writes them; Parcel carries
	 * no field names, so changing one side alone would shift every value into the wrong field.
	 */
	protected NetTag(Parcel in) {
		this.objId = in.readString();
		this.category = in.readString();
		this.value = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.objId);
		dest.writeString(this.category);
		dest.writeString(this.value);
	}

	public static final Parcelable.Creator<NetTag> CREATOR = new Parcelable.Creator<NetTag>() {
		public NetTag createFromParcel(Parcel source) {
			return new NetTag(source);
		}

		public NetTag[] newArray(int size) {
			return new NetTag[size];
		}
	};
}
