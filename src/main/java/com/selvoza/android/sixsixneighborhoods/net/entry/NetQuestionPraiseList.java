package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

/**
 * One page of praise entries.
 */
public class NetQuestionPraiseList {

	/*
	  {
	  "praiseList": [
	      {
	        "praiseTime": "2016-01-02 23:11:22",
	        "user": {
	        "userId": "",
	        "nickName": "",
	        "headImgUrl": ""
	        }
	      },
	      {
	        "praiseTime": "2016-01-02 23:11:22",
	        "user": {
	        "userId": "",
	        "nickName": "",
	        "headImgUrl": ""
	        }
	      }
	    ],
	  "ts": ""
	  }
	 */
	
	public List<NetQuestionPraise> praiseList;
	/**
	 * Numeric timestamp for the page.
	 */
	public long ts;
	
}
