/*
 * Describes a user shown beside posts and comments and passes between components as a Parcelable.
 * It can be built empty, from a Parcel, or from a NetUserInfo, and NetComment and NetAdoptedReply
 * embed it.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户实体
 */
public class NetCreateUser implements Parcelable {
    public boolean authenticationStatus; // [可选] 认证状态
    public String objId = ""; // [可选] 用户ID
    public List<NetImage> images; //用户头像
    public String userType = ""; // [必选] 用户身份
    public String roomUnit = ""; // [可选] 楼号房号 authenticationStatus为false 无此字段
    public boolean showUnit; // [可选] 是否显示 0、隐藏  1、不隐藏(需认证) 如果认证失效则显示为隐藏
    public int level;//用户等级
    public String gender = ""; // [必选] 性别
    public String huanxinUserName = ""; // [可选] 环信用户id 目前仅显示官方消息才有此字段
    public String nickName = ""; //用户昵称
    public List<Integer> userRole; // [可选] 用户类型

    public NetCreateUser() {

    }

    /**
     * Reads fields in writeToParcel's order, not declaration order; the two booleans come back
     * from single bytes, where any nonzero byte means true.
     */
    protected NetCreateUser(Parcel in) {
        objId = in.readString();
        nickName = in.readString();
        roomUnit = in.readString();
        authenticationStatus = in.readByte() != 0;
        userType = in.readString();
        images = in.createTypedArrayList(NetImage.CREATOR);
        showUnit = in.readByte() != 0;
        gender = in.readString();
        huanxinUserName = in.readString();
        // readList appends into an existing list, so a fresh ArrayList is created first.
        userRole = new ArrayList<>();
        in.readList(userRole, List.class.getClassLoader());
    }

    /**
     * Copies the shared identity fields from a full user record; images and userRole become the
     * same list objects as in user, so changing one list changes both.
     */
    public NetCreateUser(NetUserInfo user) {
        objId = user.objId;
        nickName = user.nickName;
        roomUnit = user.roomUnit;
        authenticationStatus = user.authenticationStatus;
        userType = user.userType;
        images = user.images;
        showUnit = user.showUnit;
        userRole = user.userRole;
    }

    public static final Creator<NetCreateUser> CREATOR = new Creator<NetCreateUser>() {
        @Override
        public NetCreateUser createFromParcel(Parcel in) {
            return new NetCreateUser(in);
        }

        @Override
        public NetCreateUser[] newArray(int size) {
            return new NetCreateUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(objId);
        parcel.writeString(nickName);
        parcel.writeString(roomUnit);
        // Booleans are stored as one byte each, 1 for true and 0 for false.
        parcel.writeByte((byte) (authenticationStatus ? 1 : 0));
        parcel.writeString(userType);
        parcel.writeTypedList(images);
        parcel.writeByte((byte) (showUnit ? 1 : 0));
        parcel.writeString(gender);
        parcel.writeString(huanxinUserName);
        parcel.writeList(userRole);
    }
}
