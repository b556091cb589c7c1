package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.ArrayList;

/**
 * Q&A search result. ugcList starts as an empty list, so a directly built instance can be iterated
 * without a null check.
 */
public class NetQaSearch {
	/**
	 * "ugcList": [{   "imageURL": "",  "replyCountStr": "2回复",  "_id": "",
	 * "createdBy": {},
	 * "desc":"aspdoid；范德萨发范德萨发范德萨发水电费水电费水电费水电费水电费水电费gaoshi的风格胜多负少",
	 * "title": "", "dateCreated": "" }],
	 */

	public ArrayList<NetQaSearchItem> ugcList = new ArrayList<>();

}
