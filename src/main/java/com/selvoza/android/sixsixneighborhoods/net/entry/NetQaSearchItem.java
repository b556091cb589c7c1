/*
 * One search hit: title, description, image, reply and join counts as display strings, the creator
 * object and an int activity type.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetQaSearchItem {
	public String imageURL = "";
	public String replyCountStr = "";
	public String objId = "";
	public NetCreateUser createdBy = new NetCreateUser();
	public String desc = "";
	public String title = "";
	public String dateCreated = "";
	public String partakeNum = "";//参加数量
	public String category = "";
	public int activityType;  //活动类型
}
