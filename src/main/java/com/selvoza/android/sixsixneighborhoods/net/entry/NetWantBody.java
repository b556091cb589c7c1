/*
 * Holds gender, birthday, an int type, a value and id pair, and province and city as
 * NetUserHomeTown.Location objects that start non-null.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetWantBody {
	public String gender = "";
	public String birthday = "";
	public int type;
	public String somethingValue = "";
	public String somethingId = "";
	public NetUserHomeTown.Location province = new NetUserHomeTown.Location();
	public NetUserHomeTown.Location city = new NetUserHomeTown.Location();
}
