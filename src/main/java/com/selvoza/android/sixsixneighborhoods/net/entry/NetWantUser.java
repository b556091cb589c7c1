/*
 * A user entry with id, creation date and content strings; content and user start null.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.List;

public class NetWantUser {
	public String objId = "";
	public String dateCreated = "";
	public List<String> content;
	public NetCreateUser user ;

}
