/*
 * A plain holder for a user's account details, personal profile, portrait, community, settings,
 * home town, hobbies, contact book and black list; unlike NetUserInfo it is not Parcelable, and
 * its three list fields start null.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetUserT {
	public String userName = "";
	public String email = "";
	public String mobilePhone = "";
	public String userPassword = "";
	public String nickName = "";
	public String maritalStatus = "";  //Single,Married,Divorced,Widowed
	public String birthDate = "";
	public String age = ""; // 得到用户年龄
	public String gender = ""; //Male,//Female
	public String apartmentDetail = "";
	public String hasChildren = "";  //用户是否有孩子,1 为无孩子 ,2为有孩子

	public String speciality = "";  //1、当个听众 2、个人专业分享
	public String job = ""; // 职业类别(退休、公务员、高净值)
	public NetUserPortrait userPortrait = new NetUserPortrait();
	public String roomUnit = ""; // 小区－业委个人基本信息 中添加房屋单元
	public String roomNumber = "";// 小区－业委个人基本信息 中添加房屋号码
	/**
	 * This defaults to true, whereas showUnit in NetUserInfo defaults to false.
	 */
	public boolean showUnit = true; // 小区－业委个人基本信息 中是否显示单元号
	public NetCommunity community = new NetCommunity();
	public NetUserSetting appSetting = new NetUserSetting();
	public NetUserHomeTown homeTown = new NetUserHomeTown();
	public String school = ""; // 口味（学校与出生地）
	public String userType = "";  //3租房、2购房、4健康管家
	public List<NetHobby> hobbies;

	public List<String> contactBook;
	public List<String> blackList;

}
