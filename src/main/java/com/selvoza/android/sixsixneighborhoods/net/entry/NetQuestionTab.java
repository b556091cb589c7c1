/*
 * One tab entry made of a display name and a category code, both strings.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

public class NetQuestionTab {
	/*
	  {"name": "", "category": ""}
	 */
	
	

    public String name = "";//								<---- DB
    public String category = "";//							<---- DB

	
}
