/*
 * A user as shown in lists: name, gender, images, room unit, type, top and follow flags, phone and
 * huanxinUserName, made Parcelable. The Parcel constructor and writeToParcel share one fixed
 * order, and only the fields handled in writeToParcel survive a round trip.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NetUsers implements Parcelable {
    public String followTime = "";
    public String objId = "";
    public String nickName = "";
    public String gender = ""; //Male,//Female
    public List<NetImage> images; // 用户的头像信息
    public String roomUnit = ""; // 小区－业委个人基本信息 中添加房屋单元
    public String userType = "";  //3租房、2购房、4健康管家
    public boolean isTop;
    public boolean isFollowup;  //已关注
    public String mobilePhone = "";
    public String huanxinUserName = "";
    public NetCommunity community = new NetCommunity();

    public NetUsers() {
    }


    /**
     * The read order is followTime, objId, nickName, gender, images, userType, roomUnit, then the
     * two flag bytes and two strings; userType comes before roomUnit even though the fields are
     * declared the other way round.
     */
    protected NetUsers(Parcel in) {
        followTime = in.readString();
        objId = in.readString();
        nickName = in.readString();
        gender = in.readString();
        // Needs NetImage.CREATOR; a list written as null by writeTypedList comes back as null.
        images = in.createTypedArrayList(NetImage.CREATOR);
        userType = in.readString();
        roomUnit = in.readString();
        isTop = in.readByte() != 0;
        isFollowup = in.readByte() != 0;
        mobilePhone = in.readString();
        huanxinUserName = in.readString();
    }

    public static final Creator<NetUsers> CREATOR = new Creator<NetUsers>() {
        @Override
        public NetUsers createFromParcel(Parcel in) {
            return new NetUsers(in);
        }

        @Override
        public NetUsers[] newArray(int size) {
            return new NetUsers[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel format, so any change must be mirrored in the Parcel
        // constructor.
        dest.writeString(followTime);
        dest.writeString(objId);
        dest.writeString(nickName);
        dest.writeString(gender);
        dest.writeTypedList(images);
        dest.writeString(userType);
        dest.writeString(roomUnit);
        dest.writeByte((byte) (isTop ? 1 : 0));
        dest.writeByte((byte) (isFollowup ? 1 : 0));
        dest.writeString(mobilePhone);
        dest.writeString(huanxinUserName);
    }
}
