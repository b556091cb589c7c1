package com.selvoza.android.sixsixneighborhoods.net.entry;

/**
 * One directory entry: a name, a phone number and an address, optionally tied to a user.
 */
public class NetPhoneList {

	/**
	  "name": "",
       "phoneNo": "",
       "address": "",
       "user": {
        "userId": "",
        "nickName": "",
        "headImgUrl": "",
        "userPortrait": "",
        "gender": "",
        "imageURL": ""
       },
	 */
	
	public String name = "";
	public String phoneNo = "";
	public String address = "";
	/**
	 * No initial value, so it stays null when the entry has no linked user.
	 */
	public NetCreateUser user;
	
	public String objId = "" ;

}
