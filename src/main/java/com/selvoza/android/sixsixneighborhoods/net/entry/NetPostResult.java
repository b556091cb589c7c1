package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

/**
 * Result of publishing a post. Per the sample, when changeValue is "0" the code should show
 * currentValue. For example, "60" with "10" means 10 points were gained and 60 are now held.
 */
public class NetPostResult {
	/*
	  "objId": "abcdefg1234567",
	  "currentValue": "60",  //发帖后，现有积分
	  "changeValue": "10",  //发帖后，获得的积分。如果这个字段为0，就用current
	  "dateCreated": "",
	  "deadline": "",
	  "topicUrl": ""
    */
    public String objId = "";
    /**
     * Numeric values carried as strings; parse before doing any arithmetic.
     */
    public String currentValue = "";
    public String changeValue = "";
    public String dateCreated = "";
    public String deadline = "";
    public String topicUrl = "";
    /**
     * Null until assigned.
     */
    public List<NetImage> images;
	/**
	 * value :1
	 desc : 示例分享描述
	 title : 主题分享标题示例
	 image : 示例分享图片的uri
	 prize : 示例分享红包描述
	 */

	public NetObjBean shareData ;
}
