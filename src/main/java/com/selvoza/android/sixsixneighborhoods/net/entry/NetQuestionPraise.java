package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

/**
 * One praise entry: when it was given and by whom.
 */
public class NetQuestionPraise {

	/*
	  {
	  "praiseTime": "2016-01-02 23:11:22",
	      "user": {
	        "userId": "",
	        "nickName": "",
	        "headImgUrl": "",
	        "userPortrait": "",
	        "gender": "",
	        "userRole": []
	        }
	      },
	  "ts": ""
	  
 "userRole": []
	 */
	
	public String praiseTime = "";
	/**
	 * Starts as an empty user rather than null.
	 */
	public NetCreateUser user = new NetCreateUser();

    /** 用户角色*/
    public List<Integer> userRole;
}
