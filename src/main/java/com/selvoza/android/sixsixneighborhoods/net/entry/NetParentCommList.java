/*
 * Holds a parent-community record: an apply status that stays -2 until it is set, three strings
 * and an isAdd flag.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetParentCommList {
	/*
	 "applyStatus": 0,
	"parentCommunity": "",
	"parentCommunityName": "",
	"parentCity": ""
	 */

	public int applyStatus = -2;
	public String parentCommunity = "";
	public String parentCommunityName = "";
	public String parentCity = "";
	public boolean isAdd;
	
}
