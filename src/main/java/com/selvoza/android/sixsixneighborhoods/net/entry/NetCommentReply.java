/*
 * Collects the arguments for posting a comment or reply and passes them between components as a
 * Parcelable; mTypeComment selects which kind of post the values describe.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 提交评论或回复接口的参数
 */
public class NetCommentReply implements Parcelable {

    public String replyObjId = ""; //发现帖子的id
    public String objId = ""; //被回复人的id
    public String nickName = ""; //被回复人名字
    public String mQuestionId = ""; //选中的审核问题的id
    public String content = ""; //回复内容
    public int mTypeComment; //-1:话题下评论   -2:话题下回复   > 0:评论id下回复   0:评论下审核问题回复

    public NetCommentReply() {

    }

    /**
     * Reads the five strings and then mTypeComment in the same order writeToParcel writes them.
     */
    protected NetCommentReply(Parcel in) {
        replyObjId = in.readString();
        objId = in.readString();
        nickName = in.readString();
        mQuestionId = in.readString();
        content = in.readString();
        mTypeComment = in.readInt();
    }

    public static final Creator<NetCommentReply> CREATOR = new Creator<NetCommentReply>() {
        @Override
        public NetCommentReply createFromParcel(Parcel in) {
            return new NetCommentReply(in);
        }

        @Override
        public NetCommentReply[] newArray(int size) {
            return new NetCommentReply[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(replyObjId);
        parcel.writeString(objId);
        parcel.writeString(nickName);
        parcel.writeString(mQuestionId);
        parcel.writeString(content);
        // mTypeComment goes last as an int; its sign and zero carry meaning, so the default of 0
        // left by the no-argument constructor is itself one of the listed cases.
        parcel.writeInt(mTypeComment);
    }
}
