/*
 * Records one share of a feed item: feed type and id, share target, user, object id, two dates, a
 * version int and a click count. It is Parcelable, writing both ints first and then the seven
 * strings in one fixed order that the Parcel constructor repeats.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NetShareBean implements Parcelable {

	/*
	  "_V": 0,
      "feedsType": "ACTIVITY",
      "shareTo": "WECHAT",
      "feedsId": "563c80132af0840003433105",
      "userId": "abcdef",
      "objId": "5634576234560",
      "dateLastModified": "2015-02-01",
      "dateCreated": "2015-02-02"
	*/
	
    public String feedsType = "";
	public String shareTo = "";
	public String feedsId = "";
	public String userId = "";
	public String objId = "";
	public String dateLastModified = "";
	public String dateCreated = "";
	public int _V;
	public int numberOfClick;
	
	public NetShareBean(){
		
	}

	/**
	 * _V and numberOfClick come first here, although they are declared last, because writeToParcel
	 * writes them first. Any change to this order must be made in both methods.
	 */
	protected NetShareBean(Parcel in) {
		_V = in.readInt();
		numberOfClick = in.readInt();
		feedsType = in.readString();
		shareTo = in.readString();
		feedsId = in.readString();
		userId = in.readString();
		objId = in.readString();
		dateLastModified = in.readString();
		dateCreated = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_V);
		dest.writeInt(numberOfClick);
		dest.writeString(feedsType);
		dest.writeString(shareTo);
		dest.writeString(feedsId);
		dest.writeString(userId);
		dest.writeString(objId);
		dest.writeString(dateLastModified);
		dest.writeString(dateCreated);
	}

	/**
	 * Android looks up this field by name to recreate NetShareBean instances. newArray only sizes
	 * an empty array.
	 */
	public static final Creator<NetShareBean> CREATOR = new Creator<NetShareBean>() {
		@Override
		public NetShareBean createFromParcel(Parcel in) {
			return new NetShareBean(in);
		}

		@Override
		public NetShareBean[] newArray(int size) {
			return new NetShareBean[size];
		}
	};
}
