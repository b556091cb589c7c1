package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

/**
 * Wrapper around a list of short question entries.
 */
public class NetQuestionItems {
	
	/**
	 * Null until assigned.
	 */
	public List<NetQuestionItem> questions;
	/*
	 *"questions": [
    {
      "reply": "0回复",
      "_id": "56d8f11caeac3e01003b02e4",
      "createdBy": "56d8eece044ae5010039b80d",
      "category": 0 ,
      "desc": "吧当局就发生的吧发吧啦吧啦吧啦八",
      "title": "一附中"
    },
    {
      "reply": "0回复",
      "_id": "56d9034caeac3e01003b02e6",
      "createdBy": "56d8eece044ae5010039b80d",
      "category": 1 ,
      "desc": "吧啦啪啪啪吧啦吧啦八",
      "title": "是八"
    }]
	 */

}
