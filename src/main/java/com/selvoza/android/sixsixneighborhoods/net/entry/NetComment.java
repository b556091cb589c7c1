/*
 * Holds one comment or reply with its author, target user, images, praise data and community, and
 * moves between components as a Parcelable. The Parcel order differs from the declaration order,
 * so it is the Parcel constructor and writeToParcel that must agree with each other.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 评论信息实体
 */
public class NetComment implements Parcelable {

    public String isThank = "false"; //[可选] 是否已感谢
    public String quote = ""; //[可选] 引用内容
    public String isPraise = ""; //[可选] 是否已赞
    public String replyDesc = ""; //[必选] 回复内容
    public NetCreateUser repliedBy = new NetCreateUser(); //[必选] 回复人
    public NetCreateUser replyTo = new NetCreateUser(); //[可选] 回复给谁
    public String objId = ""; //[必选] 回复ID
    public List<NetImage> images; //[可选] 图片
    public String dateReplied = ""; //[必选] 回复日期
    public String replyStatus = ""; //[必选] 回复状态 0:未采纳  1:已采纳  可在其采纳接口拿到此字段
    /**
     * NetAdoptedReply passes this list with replyDesc to SSAtStringUtil when it builds an adopted
     * reply from a comment.
     */
    public List<NetCreateUser> uList; //[可选] 获取到某个用户信息列表 替换掉用户名字
    public int praiseCount; //[可选] 点赞的人数
    public NetCommunity community = new NetCommunity(); // [可选] 小区
    public String distance = "";

    public NetComment() {

    }

    /**
     * Reads in write order: praiseCount comes right after isPraise, and the three nested objects
     * and two lists are interleaved with the strings; inserting a field here without the same
     * change in writeToParcel corrupts every later read.
     */
    protected NetComment(Parcel in) {
        isThank = in.readString();
        quote = in.readString();
        isPraise = in.readString();
        praiseCount = in.readInt();
        replyDesc = in.readString();
        repliedBy = in.readParcelable(NetCreateUser.class.getClassLoader());
        replyTo = in.readParcelable(NetCreateUser.class.getClassLoader());
        objId = in.readString();
        images = in.createTypedArrayList(NetImage.CREATOR);
        dateReplied = in.readString();
        replyStatus = in.readString();
        uList = in.createTypedArrayList(NetCreateUser.CREATOR);
        community = in.readParcelable(NetCommunity.class.getClassLoader());
        distance = in.readString();
    }

    public static final Creator<NetComment> CREATOR = new Creator<NetComment>() {
        @Override
        public NetComment createFromParcel(Parcel in) {
            return new NetComment(in);
        }

        @Override
        public NetComment[] newArray(int size) {
            return new NetComment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // isThank and isPraise are stored as strings, not booleans, so they round-trip exactly as
        // received, including empty values.
        parcel.writeString(isThank);
        parcel.writeString(quote);
        parcel.writeString(isPraise);
        parcel.writeInt(praiseCount);
        parcel.writeString(replyDesc);
        parcel.writeParcelable(repliedBy, 0);
        parcel.writeParcelable(replyTo, 0);
        parcel.writeString(objId);
        parcel.writeTypedList(images);
        parcel.writeString(dateReplied);
        parcel.writeString(replyStatus);
        parcel.writeTypedList(uList);
        parcel.writeParcelable(community, 0);
        parcel.writeString(distance);
    }
}
