/*
 * One system notice: ids, tag, sender, message text, creation date, read flag, a url and an int
 * openType.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetSystemNotice {

	public String objId = "";
	public String tag = "";
	public String createdBy = "";
	public String messageId = "";
	public String message = "";
	public String dateCreated = "";
	public boolean readFlag;
	public String url = "";
	public int openType;

}
