package com.selvoza.android.sixsixneighborhoods.net.entry;

/**
 * Profile header for another user. user and statistics start as empty objects rather than null.
 */
public class NetPersonInformation {
	/* exsample
	{
		"isShow": true,
		"user":{
			"userId":"",
			"nickName":"",
			"imageURL":"",
			"headImgUrl":"",
			"gender":"F",
			"userRole":[
					3,
					5
					],
			"userPortrait":""
		},
		"followTime":"2016-04-16 16:00:40",
		"isFollowup":false,
		"statistics":{
				"userReplyCount":3,
				"followupCount":0,
				"fansCount":0
			}
	}
	 */
	public boolean isShow;
	public NetUserInfo user = new NetUserInfo();
	/**
	 * Held as text, unlike the boolean isShow.
	 */
	public String isFollowup = "";
	public NetNoDataBean statistics = new NetNoDataBean();
	
}
