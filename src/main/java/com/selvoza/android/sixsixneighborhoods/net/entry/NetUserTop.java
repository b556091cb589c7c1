/*
 * A user paired with a reply count and an adopted count.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetUserTop {
	public NetCreateUser user = new NetCreateUser();
	public String objId = "";
	public int replyCount;
	public int adoptedCount;
}
