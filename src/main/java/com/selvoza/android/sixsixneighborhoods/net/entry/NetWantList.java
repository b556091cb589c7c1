/*
 * One want entry: its ugc item, a long ts, key, birthday, count, users, tags and body; uList and
 * tag start null.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetWantList {
	public NetWant ugc = new NetWant();
	public long ts;
	public String key = "";
	public String birthday = "";
	public int count;

	public List<NetWantUser> uList;
	public List<NetTag> tag;
	public NetWantBody body = new NetWantBody();
}
