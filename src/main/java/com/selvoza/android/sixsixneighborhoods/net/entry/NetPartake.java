/*
 * Describes one user's part in an activity: who took part, how many, contact details and a note,
 * three status flags, an address and a community. It also makes that record Parcelable.
 * writeToParcel and the Parcel constructor share one field order, which differs from the
 * declaration order, so the two methods must always be edited together.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NetPartake implements Parcelable{
	/**
	 * "user": {
                "userId": "",
                "nickName": "",
                "headImgUrl": "",
                "userPortrait": "",
                "gender": ""
            },
            "number": 2,
            "objId": "",
            "time": "",
            "phone": "",
            "note": "",
            "partakeStatus": "",//当前活动这个用户的参与状态
            "sendStatus": "",//0表示未收货，1表示已收货
            "payStatus": ""//0表示未支付，1表示已支付
            "address": "",//参与人地址
            "community": { //参与人小区
            "userId": "",
            "communityName": "",
            "parentCommunityName": ""
            }
	 */
	
	public NetPartake(){
		
	};
	
	/**
	 * Defaults to an empty object so its fields can be read before data arrives. A parcel round
	 * trip replaces it with whatever was written, including null.
	 */
	public NetCreateUser user = new NetCreateUser();
	public String objId = "";
	public String phone = "";
	public String note = "";
	public int number;
	public String time = "";
	/** 活动类型
	   1： 团购
	   2:  砍价
	   3:  抢购
	   4:  转卖（淘宝）
	   5:  转卖（闲鱼）
	   6:  硬件团
	   7:  团拼
	   8: 赠送
	   9:打折
	   */
	public int partakeType;
	/** 当前活动这个用户的参与状态*/
	public boolean partakeStatus;
	/** 0表示未收货，1表示已收货*/
	public boolean sendStatus;
	/** 0表示未支付，1表示已支付*/
	public boolean payStatus;
	public String address = "";
	public NetCommunity community = new NetCommunity();
	/**
	 * Unlike the other strings, partakeTime has no initializer, so it stays null until it is set.
	 */
	public String partakeTime;
	
	/**
	 * partakeTime is read third, right after the two ints, to match writeToParcel. Nested objects
	 * need a class loader because writeParcelable records their class name.
	 */
	protected NetPartake(Parcel in) {
		user = in.readParcelable(NetCreateUser.class.getClassLoader());
		number = in.readInt();
		partakeType = in.readInt();
		partakeTime = in.readString();
		objId = in.readString();
		time = in.readString();
		phone = in.readString();
		note = in.readString();
		// Each boolean travels as one byte (1 for true, 0 for false), and any non-zero byte reads
		// back as true.
		partakeStatus = in.readByte() != 0;
		sendStatus = in.readByte() != 0;
		payStatus = in.readByte() != 0;
		address = in.readString();
		community = in.readParcelable(NetCommunity.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(user, 0);
		dest.writeInt(number);
		dest.writeInt(partakeType);
		dest.writeString(partakeTime);
		dest.writeString(objId);
		dest.writeString(time);
		dest.writeString(phone);
		dest.writeString(note);
		dest.writeByte((byte) (partakeStatus ? 1 : 0));
		dest.writeByte((byte) (sendStatus ? 1 : 0));
		dest.writeByte((byte) (payStatus ? 1 : 0));
		dest.writeString(address);
		dest.writeParcelable(community, 0);
	}

	/**
	 * Android finds this field by name when it rebuilds a NetPartake from a parcel.
	 */
	public static final Creator<NetPartake> CREATOR = new Creator<NetPartake>() {
		@Override
		public NetPartake createFromParcel(Parcel in) {
			return new NetPartake(in);
		}

		@Override
		public NetPartake[] newArray(int size) {
			return new NetPartake[size];
		}
	};
}
