/*
 * A splash-screen item: image, object id, start and end date strings and an int duration.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetSplashScreen {

	public String startDate = "";
	public String endDate = "";
	public int duration;
	public String objId = "";
	public String image = "";

}
