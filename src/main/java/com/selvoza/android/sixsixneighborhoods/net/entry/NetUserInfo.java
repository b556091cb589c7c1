/*
 * A user's full profile, together with a token and several status flags, made Parcelable so it can
 * be passed between Android components. The Parcel constructor and writeToParcel form a positional
 * format: each value is read back in exactly the order it was written, so any field added, removed
 * or moved must change identically in both. Nested objects such as the portrait, community,
 * settings, home town and group invite go through their own CREATORs, and lists go through string,
 * typed or generic list calls. Only the fields handled in writeToParcel survive a round trip; the
 * others keep their field initialisers.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class NetUserInfo implements Parcelable {
    public String communityApply = "";
    public String token = "";
    public String objId = "";
    public boolean isRegister;
    public boolean firstLogin;
    public String nickName = "";
    public String huanxinUserName = "";
    public String invitationCode = "";
    public String mobilePhone = "";
    public NetUserPortrait userPortrait = new NetUserPortrait();
    public NetCommunity community = new NetCommunity();
    public String school = "";
    public String roomUnit = "";
    public String roomNumber = "";
    public String job = "";
    public String apartmentDetail = "";
    public NetUserSetting appSetting = new NetUserSetting();
    public String birthDate = "";
    public String maritalStatus = "";
    public String gender = ""; //Male,//Female
    public NetUserHomeTown homeTown = new NetUserHomeTown();
    public String speciality = "";  //1、当个听众 2、个人专业分享
    public List<NetHobby> hobbies;
    public boolean authenticationStatus;
    public List<NetImage> images;
    public String userType = "";  //3租房、2购房、4健康管家
    public String ratio = ""; // 右下角长宽比值
    public NetChildren children = new NetChildren();
    public List<String> auth;
    public int vStatus; // 0未验证，1通过，2未通过
    public int nickUpCnt; //更新昵称次数
    public boolean isSignIn; //是否签到
    public boolean taskFlag; //新手任务
    public boolean showUnit; //是否展示单元号
    public int communityWay; //用户入社区方式,0扫码自动登录,1验证码,2其他登录
    public List<Integer> userRole; //用户角色 1 资源达人 2业主 3租户 4健康管家 5 普通用户和可见用户

    public NetGroupInvite groupInvite = new NetGroupInvite();

    public String dateCreated = "";

    public NetUserInfo() {
    }


    /**
     * Field initialisers run before this body, so every value assigned here replaces a default,
     * and fields not read here keep theirs.
     */
    protected NetUserInfo(Parcel in) {
        // Each boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        this.isSignIn = in.readByte() != 0;
        this.firstLogin = in.readByte() != 0;
        this.vStatus = in.readInt();
        // createStringArrayList mirrors writeStringList; a list written as null comes back as
        // null.
        this.auth = in.createStringArrayList();
        this.token = in.readString();
        this.objId = in.readString();
        this.nickName = in.readString();
        this.nickUpCnt = in.readInt();
        this.huanxinUserName = in.readString();
        this.invitationCode = in.readString();
        this.mobilePhone = in.readString();
        // readParcelable finds the nested type's CREATOR through its class loader; if null was
        // written, the field becomes null rather than a fresh default object.
        this.userPortrait = in.readParcelable(NetUserPortrait.class.getClassLoader());
        this.community = in.readParcelable(NetCommunity.class.getClassLoader());
        this.school = in.readString();
        this.roomUnit = in.readString();
        this.roomNumber = in.readString();
        this.job = in.readString();
        this.apartmentDetail = in.readString();
        this.appSetting = in.readParcelable(NetUserSetting.class.getClassLoader());
        this.birthDate = in.readString();
        this.maritalStatus = in.readString();
        this.gender = in.readString();
        this.homeTown = in.readParcelable(NetUserHomeTown.class.getClassLoader());
        this.speciality = in.readString();
        this.showUnit = in.readByte() != 0;
        // createTypedArrayList needs the element CREATOR and mirrors writeTypedList; a null list
        // comes back as null.
        this.hobbies = in.createTypedArrayList(NetHobby.CREATOR);
        this.authenticationStatus = in.readByte() != 0;
        this.images = in.createTypedArrayList(NetImage.CREATOR);
        this.userType = in.readString();
        this.ratio = in.readString();
        this.communityWay = in.readInt();
        // readList appends into an existing list, so an empty ArrayList is created first for it to
        // fill.
        this.userRole = new ArrayList<Integer>();
        in.readList(this.userRole, List.class.getClassLoader());
        this.dateCreated = in.readString();
        // groupInvite is last on both sides; new fields appended at the end of both methods leave
        // every earlier position unchanged.
        this.groupInvite = in.readParcelable(NetGroupInvite.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the parcel format that the Parcel constructor reads back.
        dest.writeByte(this.isSignIn ? (byte) 1 : (byte) 0);
        dest.writeByte(this.firstLogin ? (byte) 1 : (byte) 0);
        dest.writeInt(this.vStatus);
        dest.writeStringList(this.auth);
        dest.writeString(this.token);
        dest.writeString(this.objId);
        dest.writeString(this.nickName);
        dest.writeInt(this.nickUpCnt);
        dest.writeString(this.huanxinUserName);
        dest.writeString(this.invitationCode);
        dest.writeString(this.mobilePhone);
        dest.writeParcelable(this.userPortrait, flags);
        dest.writeParcelable(this.community, 0);
        dest.writeString(this.school);
        dest.writeString(this.roomUnit);
        dest.writeString(this.roomNumber);
        dest.writeString(this.job);
        dest.writeString(this.apartmentDetail);
        dest.writeParcelable(this.appSetting, flags);
        dest.writeString(this.birthDate);
        dest.writeString(this.maritalStatus);
        dest.writeString(this.gender);
        dest.writeParcelable(this.homeTown, flags);
        dest.writeString(this.speciality);
        dest.writeByte(this.showUnit ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.hobbies);
        dest.writeByte(this.authenticationStatus ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.images);
        dest.writeString(this.userType);
        dest.writeString(this.ratio);
        dest.writeInt(this.communityWay);
        // writeList writes each Integer generically, which is why the reader uses readList into a
        // new ArrayList instead of a typed call.
        dest.writeList(this.userRole);
        dest.writeString(this.dateCreated);
        dest.writeParcelable(this.groupInvite, flags);
    }


    public static final Creator<NetUserInfo> CREATOR = new Creator<NetUserInfo>() {
        @Override
        public NetUserInfo createFromParcel(Parcel source) {
            return new NetUserInfo(source);
        }

        @Override
        public NetUserInfo[] newArray(int size) {
            return new NetUserInfo[size];
        }
    };
}
