/*
 * Bundles a share payload (NetShareBean) with its target object (NetObjBean) so both travel
 * together through an Android Parcel, written and read back in one fixed order: obj, then share.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NetShareDataBean implements Parcelable {
	public NetObjBean obj = new NetObjBean();
	public NetShareBean share = new NetShareBean();

	public NetShareDataBean() {
	}

	/**
	 * Reads the children in the order writeToParcel writes them; readParcelable uses each class
	 * loader to find that child's CREATOR.
	 */
	protected NetShareDataBean(Parcel in) {
		this.obj = in.readParcelable(NetObjBean.class.getClassLoader());
		this.share = in.readParcelable(NetShareBean.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.obj, 0);
		dest.writeParcelable(this.share, 0);
	}

	public static final Creator<NetShareDataBean> CREATOR = new Creator<NetShareDataBean>() {
		public NetShareDataBean createFromParcel(Parcel source) {
			return new NetShareDataBean(source);
		}

		public NetShareDataBean[] newArray(int size) {
			return new NetShareDataBean[size];
		}
	};
}
