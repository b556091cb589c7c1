package com.selvoza.android.sixsixneighborhoods.net.entry;

/**
 * Community search result with coordinates and details.
 */
public class NetSelectCommunity {
	/*
	  "type": "COMMUNITY",
      "shareTo": [
	    "WECHAT",
	    "WECHAT_CIRCLE",
	    "WEIBO",
	    "QQ",
	    "QZONE"
	  ],
      "dateLastModified": "",
      "dateCreated": "",
      "objId": "",
      "name": "",
      "address": "",
      "location": { "lng": 123.456, "lat": 123.456 },
      "detail_info": {
	    "distance": "",
	    "price": "",
	    "overall_rating": ""
	  }
	*/

	public String objId = "";
	public String name = "";
	public String address = "";
	/**
	 * location and detail_info start as empty objects rather than null.
	 */
	public CommunityLocation location = new CommunityLocation();
	public CommunityInfo detail_info = new CommunityInfo();

	public static class CommunityInfo{
		public String distance = "";
	}

	public static class CommunityLocation{
		/**
		 * Boxed Double, so missing coordinates stay null rather than becoming 0.0, which is a real
		 * point on the globe.
		 */
		public Double lat,lng;
	}

}
