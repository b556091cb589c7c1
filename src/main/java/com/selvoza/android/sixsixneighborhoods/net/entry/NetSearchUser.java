/*
 * A user found by search: NetCreator plus a gender string and a portrait object.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

/**
 * 搜索进来的用户
 */
public class NetSearchUser extends NetCreator{
	public String gender = "";
	public NetUserPortrait userPortrait = new NetUserPortrait();

}
