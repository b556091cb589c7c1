/*
 * One community in a list for a city: order, distance text, id, name and a nested location, with
 * order and distance kept as strings.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetSelectCommunityByCity {

//	{
//			"order":"0",
//			"distance" : "100公里",
//			"objId":"1211231231",
//			"communityName":"钱塘汇",
//			"address":"钱塘汇小区",
//			"location":{
//					"latitude":"100.123",
//					"longitude":"112.222"
//					}
//		}
	
	public String order = "";
	public String distance = "";
	public String objId = "";
	public String communityName = "";
	public CommunityLocation location = new CommunityLocation();
	
	public static class CommunityLocation{
		/**
		 * These are boxed Doubles, so a missing coordinate stays null and must be checked before
		 * it is unboxed.
		 */
		public Double latitude,longitude;
	}

}
