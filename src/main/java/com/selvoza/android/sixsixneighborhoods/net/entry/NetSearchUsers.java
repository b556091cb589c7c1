/*
 * One page of searched users, with a string timestamp and a count.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

/**
 * 搜索进来的用户列表
 */
public class NetSearchUsers {
	
	public String ts = "";
	public int count;
	public List<NetSearchUser> users;

}
