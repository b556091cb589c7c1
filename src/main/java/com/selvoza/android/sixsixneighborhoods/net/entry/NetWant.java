/*
 * A want post: id, category, title, description, creation date, community, creator, an int
 * activityType and images, which start null.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetWant {
	public String objId = "";
	public String category = "";
	public String title = "";
	public String desc = "";
	public String dateCreated = "";
	public NetCommunity community = new NetCommunity();
	public NetCreateUser createdBy = new NetCreateUser();
	public int activityType;
	public List<NetImage> images;
}
