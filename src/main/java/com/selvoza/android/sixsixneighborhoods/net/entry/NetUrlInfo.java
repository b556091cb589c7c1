/*
 * Pairs a short URL with its long form and makes the pair Parcelable.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NetUrlInfo implements Parcelable {

	public String shortUrl = "";
	public String longUrl = "";

	public NetUrlInfo() {
	}

	/**
	 * Reads shortUrl then longUrl to match writeToParcel; both use readString, so a null that was
	 * written comes back null rather than the "" default.
	 */
	protected NetUrlInfo(Parcel in) {
		this.shortUrl = in.readString();
		this.longUrl = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.shortUrl);
		dest.writeString(this.longUrl);
	}

	public static final Parcelable.Creator<NetUrlInfo> CREATOR = new Parcelable.Creator<NetUrlInfo>() {
		public NetUrlInfo createFromParcel(Parcel source) {
			return new NetUrlInfo(source);
		}

		public NetUrlInfo[] newArray(int size) {
			return new NetUrlInfo[size];
		}
	};

}
