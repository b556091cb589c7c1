package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

/**
 * Posts released by a user, with a timestamp.
 */
public class NetReleaseList {

	/*
	  "ts": "",
	  "questions": [
		    {       
			"react": {}, "_id": "",  "createdBy": {},
		        "url": "",                   //屏蔽
		        "category": "0",  
		        "imageURL": "",
		        "title": "",
		        "desc": "",
			"browserCount": "",
			"numberOfReplies": "12",
			"category": "0",
			"dateCreated": ""
		    }
	         ]
	*/
	
	public List<NetQuestion> questions;
	/**
	 * Numeric timestamp for the list.
	 */
	public long ts;
	
}
