/*
 * A plain holder for one item's id, category and value strings.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetSportItem {

	public String objId = "";
	public String category = "";
	public String value = "";

}
