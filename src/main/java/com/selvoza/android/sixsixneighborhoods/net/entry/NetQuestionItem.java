/*
 * Flat question record: reply text, id, creator id, category, description and title, all as
 * strings.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetQuestionItem {

	public String reply = "";
	public String objId = "";
	public String createdBy = "";
	public String category = "";
	public String desc = "";
	public String title = "";
	
}
