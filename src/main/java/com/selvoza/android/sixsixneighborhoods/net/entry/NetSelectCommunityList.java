package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

/**
 * List of community entries; null until assigned.
 */
public class NetSelectCommunityList {
	/*
	"communityList": [
	{
			"order":"0",
			"distance" : "100公里",
			"objId":"1211231231",
			"communityName":"钱塘汇",
			"address":"钱塘汇小区",
			"location":{
					"latitude":"100.123",
					"longitude":"112.222"
					}
		},
		{
			"order":"0",
			"distance" : "100公里",
			"objId":"1211231231",
			"communityName":"钱塘汇",
			"address":"钱塘汇小区",
			"location":{
					"latitude":"100.123",
					"longitude":"112.222"
					}
		}],
		*/
	
	public List<NetSelectCommunityByCity> communityList;
	
	
	

}
