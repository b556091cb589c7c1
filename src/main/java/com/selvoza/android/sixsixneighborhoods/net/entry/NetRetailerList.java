package com.selvoza.android.sixsixneighborhoods.net.entry;

/**
 * Retailer entry. The snake_case field names match the sample's JSON keys.
 */
public class NetRetailerList {
	
	/*
	  "user": {},//{ userId  nickName   imageURL headImgUrl gender  userRole为数组 }
      "address": "",
      "retailer_icon": "",
      "retailer_name": "",
      "phone": ""
	 */
    
	public String retailer_name = "";
	/**
	 * All fields start empty rather than null.
	 */
	public String address = "";
	public String phone = "";
	public String retailer_icon = "";
	
}
