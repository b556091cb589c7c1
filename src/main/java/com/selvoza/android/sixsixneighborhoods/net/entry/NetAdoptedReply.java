/*
 * Carries one adopted reply between Android components as a Parcelable, built either from a Parcel
 * or from a NetComment. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them, so the two must change together.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvoza.android.sixsixneighborhoods.util.SSAtStringUtil;

import java.util.List;

/**
 * 采纳的回复实体
 */
public class NetAdoptedReply implements Parcelable {
    public String objId = "";
    public List<NetImage> images;// 图片
    public NetCreateUser repliedBy = new NetCreateUser();// 回复人
    public String replyDesc = "";// 回复内容
    public String dateReplied = "";// 回复时间
    public String replyStatus = "";// 回复状态

    public NetAdoptedReply() {

    }

    /**
     * Reads objId, images, repliedBy, replyDesc, dateReplied and replyStatus in that order; any
     * mismatch with writeToParcel would shift every later field.
     */
    protected NetAdoptedReply(Parcel in) {
        objId = in.readString();
        images = in.createTypedArrayList(NetImage.CREATOR);
        repliedBy = in.readParcelable(NetCreateUser.class.getClassLoader());
        replyDesc = in.readString();
        dateReplied = in.readString();
        replyStatus = in.readString();
    }

    public static final Creator<NetAdoptedReply> CREATOR = new Creator<NetAdoptedReply>() {
        @Override
        public NetAdoptedReply createFromParcel(Parcel in) {
            return new NetAdoptedReply(in);
        }

        @Override
        public NetAdoptedReply[] newArray(int size) {
            return new NetAdoptedReply[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(objId);
        parcel.writeTypedList(images);
        parcel.writeParcelable(repliedBy, 0);
        parcel.writeString(replyDesc);
        parcel.writeString(dateReplied);
        parcel.writeString(replyStatus);
    }

    /**
     * Copies a comment into an adopted reply; replyDesc is passed through SSAtStringUtil together
     * with the comment's uList, and repliedBy refers to the same NetCreateUser object as the
     * comment rather than a copy.
     */
    public NetAdoptedReply(NetComment netComment) {
        objId = netComment.objId;
        replyDesc = SSAtStringUtil.getInstance().getAtString(netComment.replyDesc, netComment.uList);
        dateReplied = netComment.dateReplied;
        replyStatus = netComment.replyStatus;
        repliedBy = netComment.repliedBy;
    }
}
