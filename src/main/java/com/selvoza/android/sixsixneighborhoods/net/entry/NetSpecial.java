/*
 * One topic entry with its link, object id, image, title and last-modified date, all strings.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetSpecial {
	public String url = "";
	public String objId = "";
	public String imageURL = "";
	public String title = "";
	public String dateLastModified = "";
}
